package app.core

import android.os.Build

/** The native-app identity sent in request headers. */
object AppInfo {
    @JvmStatic
    fun nativeAppId(): String = "android-${Build.VERSION.SDK_INT}"
}
