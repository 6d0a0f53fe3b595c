package com.ralrano.rn.growth.config;

import org.json.JSONException;
import org.json.JSONObject;

/** The game's init parameters of the growth SDK; a missing key reads as "" (false for enableDebug). */
public class GrowthConfig {
    private final JSONObject values;
    private String uniqueDeviceId;

    private GrowthConfig(JSONObject values) {
        this.values = values;
        this.uniqueDeviceId = values.optString("uniqueDeviceId", "");
    }

    public static GrowthConfig fromJson(JSONObject json) {
        return new GrowthConfig(json != null ? json : new JSONObject());
    }

    public String getAppId() {
        return values.optString("appId", "");
    }

    public String getDeviceId() {
        return values.optString("deviceId", "");
    }

    public String getUniqueDeviceId() {
        return uniqueDeviceId;
    }

    public void setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId != null ? uniqueDeviceId : "";
    }

    public String getEnvironment() {
        return values.optString("env", "");
    }

    public String getSourceFlag() {
        return values.optString("sourceFlag", "");
    }

    public boolean isEnableDebug() {
        return values.optBoolean("enableDebug", false);
    }

    /** The init parameters as the page gets them, with the unique device id in force. */
    public JSONObject toJson() {
        try {
            return new JSONObject(values.toString()).put("uniqueDeviceId", uniqueDeviceId);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
