package withdraw.sdk;

import org.cocos2dx.javascript.DeviceIDHelper;

/** MD5 hex of the signed request text, as DeviceIDHelper.getMD5 gives it. */
public final class Hasher {
    public static final Hasher instance = new Hasher();

    public String hash(String text) {
        return DeviceIDHelper.getMD5(text, true);
    }
}
