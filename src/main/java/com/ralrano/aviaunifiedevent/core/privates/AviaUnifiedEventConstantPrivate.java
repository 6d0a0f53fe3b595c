/*
 * Holds the fixed version string and the tag that AviaUnifiedEventLog writes under.
 */
package com.ralrano.aviaunifiedevent.core.privates;

public class AviaUnifiedEventConstantPrivate {
    public static final String AVIA_UNIFIED_EVENT_VERSION = "1.0.0";
    public static final String LOG_TAG = "[AviaUnifiedEvent]";
}
