/*
 * Relays messages both ways between the growth page's JS and native code. Calls from JS pass the
 * raw text straight to AviaGrowthManager's onPageMessage. send wraps a native JSON payload under
 * "data", converts it with JsonMapConverter and emits it as an event that JS listeners receive.
 */
package com.ralrano.rn.growth;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import com.ralrano.rn.growth.utils.GrowthLog;

import json.JsonMapConverter;

import org.json.JSONObject;

/**
 * The growth page's bridge: JS sends its messages through callAviaGrowthMessage, native sends
 * {"data":{"type":...,"payload":...}} back as the "onAviaGrowthMessage" event.
 */
public class GrowthModule extends ReactContextBaseJavaModule {
    static final String EVENT_NAME = "onAviaGrowthMessage";

    /**
     * Package-private: GrowthRnHost.modules builds it with the context it is given.
     */
    GrowthModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AviaGrowthModule";
    }

    @ReactMethod
    public void callAviaGrowthMessage(String message) {
        AviaGrowthManager.getInstance().onPageMessage(message);
    }

    /**
     * Any exception while wrapping, converting or emitting is only logged, so the caller never
     * learns that the page missed the message.
     */
    void send(JSONObject data) {
        try {
            JSONObject message = new JSONObject();
            message.put("data", data);
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_NAME, JsonMapConverter.toWritableMap(message));
        } catch (Exception e) {
            GrowthLog.e("GrowthModule", "send to RN failed", e);
        }
    }
}
