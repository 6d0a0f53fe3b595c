package withdraw.sdk;

import android.content.Context;

import com.ralrano.rn.payment.utils.IpUtil;

/** The device's IP address, as the payment SDK's IpUtil finds it. */
public final class IpProvider {
    public static final IpProvider instance = new IpProvider();

    public String getIp(Context context) {
        return IpUtil.Companion.getIpAddress(context);
    }
}
