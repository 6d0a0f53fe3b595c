/*
 * The result handed to InitCompleteCallback; isInitSuccess is false unless it is set.
 */
package com.ralrano.aviaunifiedevent.core.utils;

public class AviaUnifiedEventCallbackParam {
    public boolean isInitSuccess;
}
