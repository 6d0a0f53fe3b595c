package log;

import android.util.Log;

/** Tagged logcat logger of the bundle, nexus, transport and web code; {@link #isDebug} switches all but errors. */
public final class Logger {
    public static volatile boolean isDebug;

    private Logger() {}

    public static boolean isEnabled() {
        return isDebug;
    }

    public static void debug(String tag, String msg) {
        if (isDebug) Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        if (isDebug) Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (isDebug) Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (isDebug) Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    /** Keeps the first and last four characters of a token, so logs never hold it whole. */
    public static String maskToken(String token) {
        if (token == null || token.isEmpty()) return "";
        if (token.length() <= 8) return "****";
        return token.substring(0, 4) + "****" + token.substring(token.length() - 4);
    }
}
