package app.core;

import android.net.Uri;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;

import org.json.JSONObject;

/** Helpers of the event client (sdk.events.EventApiClient). */
public final class RequestUtils {
    /** SHA-256 of the text's UTF-8 bytes, in lowercase hex. */
    public static String sign(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(HexFormatter.INSTANCE.invoke(b));
        }
        return hex.toString();
    }

    /** The value URL-encoded as UTF-8; "" for null. */
    public static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNativeAppHeader() {
        return AppInfo.nativeAppId();
    }

    /** The host URL with each top-level field of the JSON as a query parameter. */
    public static String buildUrl(String host, JSONObject json) {
        Uri.Builder builder = Uri.parse(host).buildUpon();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            builder.appendQueryParameter(key, String.valueOf(json.opt(key)));
        }
        return builder.build().toString();
    }
}
