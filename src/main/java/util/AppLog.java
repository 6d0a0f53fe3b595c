/*
 * Static wrappers over android.util.Log. The short names d, i, w, e and the long names debug,
 * info, warn, error call the same Log levels, and verbose goes to Log.v.
 */
package util;

import android.util.Log;

/** Log wrapper of the customer SDK over android.util.Log. */
public class AppLog {

    /**
     * Returns the text "null" for a null value and the value itself otherwise.
     */
    public static String format(String value) {
        return String.valueOf(value);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
