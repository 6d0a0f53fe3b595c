/*
 * Callback interfaces for the end of initialization and for a JSON request, which receives either
 * the parsed object or an error code and message.
 */
package com.ralrano.aviaunifiedevent.core.utils;

import org.json.JSONObject;

public class AviaUnifiedEventCallback {
    public interface InitCompleteCallback {
        void onInitCompleted(AviaUnifiedEventCallbackParam callbackParam);
    }

    public interface RequestJsonCallback {
        void onSuccess(JSONObject jsonObject);

        void onFailure(int errorCode, String errorMsg);
    }
}
