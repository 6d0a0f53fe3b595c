package attestation

import android.os.Build

object DeviceInfo {
    fun sdkLevel(): Int = Build.VERSION.SDK_INT
}
