/*
 * The contract each reporting platform implements: its identity (name, SDK version, platform), a
 * start with that platform's config, a replaceable set of common parameters, and plain and
 * purchase event tracking. AviaUnifiedEventAdapterManager holds the instances and looks them up by
 * platform.
 */
package com.ralrano.aviaunifiedevent.core.privates.adapters;

import android.content.Context;

import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPlatform;

import java.util.Map;

import org.json.JSONObject;

/** One reporting platform behind the unified event manager. */
public abstract class AviaEventAdapter {
    public abstract String name();

    public abstract String platformVersion();

    public abstract AviaUnifiedEventPlatform platform();

    public abstract void start(Context context, AviaUnifiedEventConfig config);

    public abstract void setCommonParameters(Map<String, Object> commonParameters);

    public abstract void track(String eventName, String eventType, JSONObject properties);

    public abstract void trackPurchase(String eventName, String eventType, JSONObject properties,
                                       String amount, String currency);
}
