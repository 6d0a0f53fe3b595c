/*
 * Declares the SDK's public calls: tracking an event, logging an account in and out, and setting
 * properties shared by every event.
 */
package com.fenrevel.onedata.android;

import org.json.JSONObject;

/** SDK 对外接口。 */
public interface IOneAnalyticsAPI {
    void track(String key, String eventType, JSONObject params);

    void login(String accountId);

    void logout();

    void setSuperProperties(JSONObject commonProperties);
}
