/*
 * Decides whether an automatic event may be reported. An event name is mapped to its
 * AutoTrackEvent bit, and that bit is checked against the global mask that ODConfigPrivate holds
 * and setAutoTrackEvent changes.
 */
package com.fenrevel.onedata.android.autotrack;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;

public class AutoTrackManager {
    /**
     * Matches exact lowercase names only, and any unlisted name yields NONE. A null name throws
     * NullPointerException, because the switch is on a String.
     */
    private static AutoTrackEvent getAutoTrackEventTypeByName(String eventName) {
        AutoTrackEvent autoTrackEvent = AutoTrackEvent.NONE;
        switch (eventName) {
            case "first_open": {
                autoTrackEvent = AutoTrackEvent.FIRST_OPEN;
                break;
            }
            case "device_enter": {
                autoTrackEvent = AutoTrackEvent.DEVICE_ENTER;
                break;
            }
            case "focus_in": {
                autoTrackEvent = AutoTrackEvent.FOCUS_IN;
                break;
            }
            case "focus_out": {
                autoTrackEvent = AutoTrackEvent.FOCUS_OUT;
                break;
            }
            case "kill_app": {
                autoTrackEvent = AutoTrackEvent.KILL_APP;
                break;
            }
            case "app_launch_start": {
                autoTrackEvent = AutoTrackEvent.APP_LAUNCH_START;
                break;
            }
            case "app_launch_end": {
                autoTrackEvent = AutoTrackEvent.APP_LAUNCH_END;
                break;

            }


            default:
                break;
        }
        return autoTrackEvent;
    }

    public static boolean hasEnableReport(String eventName) {
        AutoTrackEvent autoTrackEvent = getAutoTrackEventTypeByName(eventName);
        // Names without a bit are never filtered, so they always pass. A mapped event passes only
        // when its bit is set: mask 0b1000 lets focus_out through and blocks focus_in.
        if (autoTrackEvent == AutoTrackEvent.NONE) {
            return true;
        } else {
            return AutoTrackEvent.hasValue(ODConfigPrivate.getAutoTrackEvent(), autoTrackEvent);
        }
    }
}
