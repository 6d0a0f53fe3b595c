// Stand-in for the SafeDK ad-safety SDK's logger: a no-op.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
    }
}
