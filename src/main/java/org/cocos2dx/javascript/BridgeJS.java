package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native-to-game hub: every helper answers the game through customerCallBack, which sends one
 * script to the game on its thread.
 */
public class BridgeJS {
    /** Kind of the ad last shown; its ordinal goes into the ad events. */
    public enum AdType {
        Reward
    }

    private static BridgeJS instance = null;
    public static AppActivity appActivity = null;

    public static String adId = "";
    public static String adURL = "";
    public static AdType adType = AdType.Reward;

    public static JSONObject conversionInfo = null;
    public static JSONObject attributionData = null;
    public static JSONObject deepLinkInfo = null;

    private static String appID = "";

    public static BridgeJS getInstance(AppActivity activity) {
        if (instance == null) {
            instance = new BridgeJS();
        }
        if (activity != null) {
            appActivity = activity;
        }
        return instance;
    }

    /** The one form of the script that reaches the game: NativeBridge.customerCallBack(name, json). */
    public static void sendToGame(final String name, final String json) {
        final String script = "window.NativeBridge && NativeBridge.customerCallBack(" + JSONObject.quote(name) + ", " + json + ");";
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public void customerCallBack(String name, JSONObject json) throws JSONException {
        sendToGame(name, json == null ? "{}" : json.toString());
    }

    /** Parses the game's JSON argument; text that is not a JSON object gives an empty object. */
    public static JSONObject convertToJSONObjectWithJSONString(String jsonString) {
        try {
            return new JSONObject(jsonString);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static void uploadConversionInfo(JSONObject info) {
        send("uploadConversionInfo", info);
    }

    public static void uploadAttribution(JSONObject info) {
        send("uploadAttribution", info);
    }

    public static void uploadDeepLink(JSONObject info) {
        send("uploadDeepLink", info);
    }

    private static void send(String name, JSONObject json) {
        try {
            getInstance(null).customerCallBack(name, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Called by the game with its app id. */
    public static void setAppID(String id) {
        appID = id == null ? "" : id;
    }

    public static String getAppID() {
        return appID;
    }

    public static String getDeviceID() {
        return DeviceIDHelper.getDeviceId(appActivity);
    }
}
