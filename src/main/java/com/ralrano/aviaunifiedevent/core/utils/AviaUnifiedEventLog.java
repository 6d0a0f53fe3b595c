/*
 * Gates logging on the level held by AviaUnifiedEventConstantManager, read again on each call, and
 * writes under one fixed tag.
 */
package com.ralrano.aviaunifiedevent.core.utils;

import android.util.Log;

import com.ralrano.aviaunifiedevent.core.privates.AviaUnifiedEventConstantPrivate;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventLogLevel;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstantManager;

/** Logs at or above the level set on the constant manager. */
public class AviaUnifiedEventLog {
    public static void d(String message) {
        // Debug messages print only at level Debug.
        if (AviaUnifiedEventConstantManager.getInstance().getLogLevel() == AviaUnifiedEventLogLevel.Debug) {
            Log.d(AviaUnifiedEventConstantPrivate.LOG_TAG, message);
        }
    }

    public static void e(String message) {
        // Errors print at Debug or Error; only None silences them.
        if (AviaUnifiedEventConstantManager.getInstance().getLogLevel() != AviaUnifiedEventLogLevel.None) {
            Log.e(AviaUnifiedEventConstantPrivate.LOG_TAG, message);
        }
    }
}
