/*
 * Maps the unified event calls onto the AppsFlyer SDK. start must run first: it keeps the Context,
 * then initializes and starts AppsFlyer with the dev key and conversion listener from an AppsFlyer
 * config. track and trackPurchase each merge the stored common parameters with the event's
 * properties into one map and log it. Purchases also add revenue and currency keys.
 */
package com.ralrano.aviaunifiedevent.adapter.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.ralrano.aviaunifiedevent.core.privates.adapters.AviaEventAdapter;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPlatform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** Sends the unified events to AppsFlyer. */
public class AviaEventAdapterAppsFlyer extends AviaEventAdapter {
    private Context context;
    private final Map<String, Object> commonParameters = new HashMap<>();

    @Override
    public String name() {
        return "AppsFlyer";
    }

    @Override
    public String platformVersion() {
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    @Override
    public AviaUnifiedEventPlatform platform() {
        return AviaUnifiedEventPlatform.AppsFlyer;
    }

    @Override
    public void start(Context context, AviaUnifiedEventConfig config) {
        this.context = context;
        // The cast throws ClassCastException if a config of any other type is passed.
        AviaUnifiedEventConfigAppsFlyer appsFlyerConfig = (AviaUnifiedEventConfigAppsFlyer) config;
        AppsFlyerLib.getInstance()
                .init(appsFlyerConfig.appsFlyerDevKey, appsFlyerConfig.appsFlyerConversionListener, context)
                .start(context);
    }

    @Override
    public void setCommonParameters(Map<String, Object> commonParameters) {
        // The whole set is replaced rather than merged; passing null clears it.
        this.commonParameters.clear();
        if (commonParameters != null) {
            this.commonParameters.putAll(commonParameters);
        }
    }

    @Override
    public void track(String eventName, String eventType, JSONObject properties) {
        // eventType is not passed on to AppsFlyer.
        AppsFlyerLib.getInstance().logEvent(context, eventName, values(properties));
    }

    @Override
    public void trackPurchase(String eventName, String eventType, JSONObject properties,
                              String amount, String currency) {
        Map<String, Object> values = values(properties);
        // These are set after the merge, so they override any af_revenue or af_currency in the
        // properties or the common parameters.
        values.put("af_revenue", amount);
        values.put("af_currency", currency);
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
    }

    private Map<String, Object> values(JSONObject properties) {
        // The map starts as a copy of the common parameters, so event properties win on a key
        // clash and the stored map stays unchanged. For example, common level=3 with property
        // level=5 sends level=5.
        Map<String, Object> values = new HashMap<>(commonParameters);
        if (properties != null) {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, properties.opt(key));
            }
        }
        return values;
    }
}
