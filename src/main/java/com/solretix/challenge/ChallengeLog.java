package com.solretix.challenge;

import android.util.Log;

/** The challenge SDK's logger: a tag or error code, a message and an optional detail. */
public final class ChallengeLog {
    private static final String TAG = "Challenge";
    private static final ChallengeLog INSTANCE = new ChallengeLog();

    public static ChallengeLog getInstance() {
        return INSTANCE;
    }

    public void log(String tag, String message, Object detail) {
        Log.d(TAG, tag + ": " + message + (detail != null ? " " + detail : ""));
    }

    public void logError(String code, String message, Object detail) {
        Log.e(TAG, code + ": " + message + (detail != null ? " " + detail : ""));
    }

    private ChallengeLog() { }
}
