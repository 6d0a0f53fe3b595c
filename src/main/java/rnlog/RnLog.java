package rnlog;

import android.util.Log;

import util.AppLog;

/** Log wrapper of the VIP SDK: the customer SDK's util.AppLog, plus error without a throwable. */
public class RnLog extends AppLog {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
