/*
 * Forwards debug, info, warning and error messages to android.util.Log only while logging is
 * switched on; it starts switched off, and the volatile flag lets any thread toggle it.
 */
package com.fenrevel.onedata.android.utils;

import android.util.Log;

/** SDK 日志，默认关闭。 */
public final class ODLog {
    private static volatile boolean sEnableLog = false;

    private ODLog() {}

    public static void setEnableLog(boolean enable) {
        sEnableLog = enable;
    }

    public static void d(String tag, String msg) {
        if (sEnableLog) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sEnableLog) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sEnableLog) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sEnableLog) Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (sEnableLog) Log.e(tag, msg);
    }
}
