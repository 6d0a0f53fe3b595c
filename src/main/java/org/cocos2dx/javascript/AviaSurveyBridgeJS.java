/*
 * Lets game script drive the PlgPelveVex survey SDK and receive its events. Script sends a JSON
 * command string to callNativeFunction, which runs the matching static method here and returns its
 * string result. initAviaSurveySDK registers CALLBACK. CALLBACK filters the SDK's events by id,
 * wraps each kept event in a callAviaSurveyMessage envelope and passes it to callJSMethod for the
 * GL thread. The command methods all use BridgeJS.appActivity and return an empty string.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.brivonix.pelvevex.PelveVexCallback;
import com.brivonix.pelvevex.PelveVexInitConfig;
import com.brivonix.pelvevex.PlgPelveVex;

import java.lang.reflect.InvocationTargetException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * callNativeFunction dispatches script commands by name. PelveVex events return through evalString
 * to window.AviaSurveySDK.
 */
public class AviaSurveyBridgeJS {
    static Activity activity;
    static ViewGroup frameLayout;

    public static void init(Activity act, ViewGroup frameLayout) {
        activity = act;
        AviaSurveyBridgeJS.frameLayout = frameLayout;
    }

    public static String TAG = "AviaSurveyBridgeJS";


    /**
     * For example, {"cmd":"openSurvey","param":{"surveyId":"s1"}} calls openSurvey(JSONObject) and
     * returns "". Without "param", the lookup wants a no-argument method; none of the commands
     * shown has one, so the exception is printed and "" is returned. A "param" that is not an
     * object throws JSONException out to the caller, because only the reflection exceptions are
     * caught.
     */
    public static String callNativeFunction(String argument) throws JSONException {
        JSONObject jsonObject = BridgeJS.convertToJSONObjectWithJSONString(argument);
        // result is a static field reset on every call, so a failed dispatch returns "" instead of
        // an earlier call's result.
        result = "";
        String methodName = jsonObject.has("cmd") ? jsonObject.getString("cmd") : null;
        // Dispatch by reflection to the static method named by "cmd"
        if (null != methodName) {
            try {
                if(jsonObject.has("param")) {
                    JSONObject parameter = jsonObject.getJSONObject("param");
                    result = AviaSurveyBridgeJS.class.getMethod(methodName, JSONObject.class).invoke(null, parameter).toString();
                } else {
                    result = AviaSurveyBridgeJS.class.getMethod(methodName).invoke(null).toString();
                }


            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static String result = "";

    /**
     * 初始化 PelveVex（回调桥接：返回给 js 的类型与 PelveVexCallback 一致）。
     */
    private static final PelveVexCallback CALLBACK = (eventId, retCode, retMsg, customData) -> {
        // Only event ids 0, 10, 11 and 12 reach the game. Any other id returns before any JSON is
        // built.
        switch (eventId) {
            case 10:
            case 11:
            case 12:
            case 0:
                break;
            default:
                return;
        }
        try {
            // customData is re-parsed from its toString, so it must print as a JSON object.
            // retCode and retMsg are then written over any keys of the same name, and a null
            // retMsg becomes "".
            JSONObject payload = customData != null ? new JSONObject(customData.toString()) : new JSONObject();
            payload.put("retCode", retCode);
            payload.put("retMsg", retMsg != null ? retMsg : "");
            String type;
            if (eventId == 10) {
                type = "SURVEY_LIST";
            } else if (eventId == 12) {
                type = "OPEN_CUSTOMER";
            } else {
                // Ids 0 and 11 both become SURVEY_RESULT. They get event "failed" only when
                // customData carried no "event" key.
                type = "SURVEY_RESULT";
                if (!payload.has("event")) {
                    payload.put("event", "failed");
                }
            }
            JSONObject message = new JSONObject();
            message.put("type", type);
            message.put("payload", payload);
            JSONObject result = new JSONObject();
            result.put("cmd", "callAviaSurveyMessage");
            result.put("param", message);
            callJSMethod(result.toString());
        } catch (JSONException e) {
            Log.e(TAG, "survey callback", e);
        }
    };

    private static void  callJSMethod(final String message) {
        Cocos2dxActivity activity = (Cocos2dxActivity) BridgeJS.appActivity;

        // If BridgeJS.appActivity is null, the message is dropped.
        if(null != activity) {
            activity.runOnGLThread(new Runnable() {
                public void run() {
                    // The message is spliced in as a JSON object literal. The optional call does
                    // nothing if window.AviaSurveySDK is not defined.
                    Cocos2dxJavascriptJavaBridge.evalString("window.AviaSurveySDK?.acceptanceMessage(" + message + ");");
                }
            });
        }
    }

    /**
     * optString returns "" for a missing key, so an absent field reaches the builder as an empty
     * string, never null.
     */
    public static String initAviaSurveySDK(JSONObject info) {
        PelveVexInitConfig cfg = PelveVexInitConfig.builder()
                .env(info.optString("env"))
                .securityToken(info.optString("securityToken"))
                .appId(info.optString("appId"))
                .deviceId(info.optString("deviceId"))
                .lang(info.optString("lang"))
                .build();
        PlgPelveVex.init(BridgeJS.appActivity.getApplication(), cfg, CALLBACK);
        return "";
    }

    public static String fetchSurveyList(JSONObject info) {
        PlgPelveVex.fetch(10);
        return "";
    }

    public static String openSurvey(JSONObject info) {
        String surveyId = info.optString("surveyId");
        PlgPelveVex.openSurvey(BridgeJS.appActivity, surveyId);
        return "";
    }

    public static String closeSurvey(JSONObject info) {
        PlgPelveVex.closeSurvey();
        return "";
    }

    public static String openSurveyPopup(JSONObject info) {
        PlgPelveVex.openSurveyPopup(BridgeJS.appActivity);
        return "";
    }

    public static String setUserToken(JSONObject info) {
        PlgPelveVex.setUserToken(info.optString("token"));
        return "";
    }
}
