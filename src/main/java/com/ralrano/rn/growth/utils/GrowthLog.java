/*
 * Thin wrapper over android.util.Log: every level logs under one shared tag and prefixes the
 * message with the caller's module in brackets, for example "[BundleManager] init ...".
 */
package com.ralrano.rn.growth.utils;

import android.util.Log;

/**
 * Growth SDK 内部日志包装，统一加 TAG 与模块前缀。
 */
public class GrowthLog {

    public static final String TAG = "DemoGrowth";

    public static void i(String module, String message) {
        Log.i(TAG, "[" + module + "] " + message);
    }

    public static void w(String module, String message) {
        Log.w(TAG, "[" + module + "] " + message);
    }

    public static void e(String module, String message) {
        Log.e(TAG, "[" + module + "] " + message);
    }

    /**
     * Passing the throwable lets Logcat print its stack trace after the message.
     */
    public static void e(String module, String message, Throwable t) {
        Log.e(TAG, "[" + module + "] " + message, t);
    }

    /** 调试日志只拼接消息，不输出到 Logcat。 */
    public static void d(String module, String message) {
        new StringBuilder().append("[").append(module).append("] ").append(message);
    }
}
