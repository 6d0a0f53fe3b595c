/*
 * Connects the Cocos2d-x JavaScript game to the withdraw SDK using the same reflective command
 * dispatch by "cmd" and "param" as the other bridge, and returns results as strings.
 * Initialization and page opening also report events to OneAnalyticsSDK. SDK messages are reshaped
 * from eventName/data into cmd/param before callJSMethod sends them to window.AviaWithdrawSDK.
 * openAviaWithdrawApp works on the main thread and tells the game about a failed open through an
 * asynchronous callAviaWithdrawMessage carrying a WITHDRAW_ERROR_CODE.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.ralrano.rn.withdraw.react.WithdrawModule;
import com.fenrevel.onedata.android.OneAnalyticsSDK;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import withdrawsdk.WithdrawSdk;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AviaWithdrawBridgeJS {

    public static String TAG = "AviaWithdrawBridgeJS";
    private static String lastResult = "";
    /**
     * Set once the preview has been posted and never cleared here, so the preview is shown at most
     * once while this class stays loaded.
     */
    static boolean isInit = false;
    /**
     * Used both for the preview and for opening the page, so both SDK calls run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    static Activity activity;
    static ViewGroup frameLayout;


    public static void init(Activity activity, ViewGroup frameLayout) {
        AviaWithdrawBridgeJS.activity = activity;
        AviaWithdrawBridgeJS.frameLayout = frameLayout;
    }


    /**
     * jsonStr is inserted verbatim into the evaluated script and must be valid JSON text; nothing
     * is sent while BridgeJS.appActivity is null.
     */
    public static void callJSMethod(final String jsonStr) {
        if (BridgeJS.appActivity != null) {
            BridgeJS.appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window.AviaWithdrawSDK?.acceptanceMessage("+ jsonStr + ");");
                }
            });

        }
    }

    public static String callNativeFunction(String jsonText) throws JSONException {
        JSONObject jsonObject = BridgeJS.convertToJSONObjectWithJSONString(jsonText);
        // Reset so that a failed lookup returns "" and not the previous result.
        lastResult = "";

        if(jsonObject.has("cmd")){
            String method = jsonObject.getString("cmd");
            try {
                // The arity follows whether "param" exists: {"cmd":"isSupportCustomer"} finds the
                // no-argument method and returns "true", but adding any "param" looks for
                // isSupportCustomer(JSONObject), finds none and returns "".
                if(jsonObject.has("param")){
                    JSONObject param = jsonObject.getJSONObject("param");
                    Method staticMethod = AviaWithdrawBridgeJS.class.getMethod(method, JSONObject.class);
                    lastResult = staticMethod.invoke(null, param).toString();
                }else{
                    Method staticMethod = AviaWithdrawBridgeJS.class.getMethod(method);
                    lastResult = staticMethod.invoke(null).toString();
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return lastResult;
    }


    public static String initAviaWithdrawSDK(JSONObject jsonObject) {
        // A null config only records an "init":"empty" event and returns without initializing the
        // SDK or showing the preview.
        if (jsonObject == null) {
            try {
                JSONObject properties = new JSONObject();

                properties.put("init", "empty");

                OneAnalyticsSDK.sharedInstance().track("withdraw_bridge_init", "platform_withdraw", properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        try {
            JSONObject properties = new JSONObject();

            // Missing keys are recorded as "--"; for example, {"env":"prod"} is tracked with
            // projectName, userId and appId all set to "--".
            String env = jsonObject.optString("env", "--");
            String name = jsonObject.optString("projectName", "--");
            String userID = jsonObject.optString("userId", "--");
            String appId = jsonObject.optString("appId", "--");


            properties.put("env", env);
            properties.put("projectName", name);
            properties.put("userId", userID);
            properties.put("appId", appId);

            OneAnalyticsSDK.sharedInstance().track("withdraw_bridge_init", "platform_withdraw", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "initAviaWithdrawSDK调用");
        // Initialization still happens when tracking threw, because that exception is caught
        // separately above.
        WithdrawSdk.getInstance().initialize(activity, jsonObject);
        WithdrawSdk.getInstance().setRnGameCallback(new WithdrawModule.RnGameCallback() {
            @Override
            public void onReceiveMessage(JSONObject message) {
                // The message must hold a string "eventName" and an object "data";
                // {"eventName":"x","data":{"a":1}} becomes {"cmd":"x","param":{"a":1}}, and if
                // either key is missing the exception is printed and the message is dropped.
                try {
                    JSONObject data = new JSONObject();
                    //eventName 对应前端的cmd
                    data.put("cmd", message.getString("eventName"));
                    //data 对应前端的param
                    data.put("param", message.getJSONObject("data"));
                    callJSMethod(data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Later init commands re-register the callback but do not show the preview again.
        if (!isInit && activity != null) {
            isInit = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    WithdrawSdk.getInstance().showPreview(activity, frameLayout);
                }
            });
        }

        return "";
    }

    public static String openAviaWithdrawApp(final JSONObject jsonObject) {
        // Returns "" before the page is opened, so the caller never learns the outcome
        // synchronously; a failure arrives later through callJSMethod, and a success is only
        // tracked.
        mainHandler.post(() -> {
            WithdrawSdk.getInstance().openPage(jsonObject);
            //校验是否成功打开
            int errorCode =  WithdrawSdk.getInstance().checkOpen(BridgeJS.appActivity);
            // Any non-zero code from checkOpen counts as a failed open.
            if (errorCode != 0) {
                //打开失败
                try {
                    JSONObject properties = new JSONObject();
                    String userID = jsonObject.optString("userId", "--");
                    String appId = jsonObject.optString("appId", "--");
                    properties.put("userId", userID);
                    properties.put("appId", appId);
                    OneAnalyticsSDK.sharedInstance().track("withdraw_bridge_open_err", "platform_withdraw", properties);

                    // The game receives
                    // {"cmd":"callAviaWithdrawMessage","param":{"type":"WITHDRAW_ERROR_CODE","timestamp":millis,"payload":{"code":errorCode}}}.
                    JSONObject data = new JSONObject();
                    data.put("code", errorCode);

                    JSONObject message = new JSONObject();
                    message.put("type", "WITHDRAW_ERROR_CODE");
                    message.put("timestamp", System.currentTimeMillis());
                    message.put("payload", data);

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("cmd", "callAviaWithdrawMessage");
                    jsonObj.put("param", message);

                    callJSMethod(jsonObj.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                //打开成功
                try {
                    JSONObject properties = new JSONObject();

                    String userID = jsonObject.optString("userId", "--");
                    String appId = jsonObject.optString("appId", "--");

                    properties.put("userId", userID);
                    properties.put("appId", appId);

                    OneAnalyticsSDK.sharedInstance().track("withdraw_bridge_open", "platform_withdraw", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return "";
    }

    public static String isSupportCustomer() {
        // Returned as the string "true" because every command result reaches JavaScript as text.
        return "true";
    }

    public static String getWithdrawSDKVersion() {
        String version = WithdrawSdk.getInstance().getVersion();
        // A null version becomes "" so the caller always gets a string and toString in
        // callNativeFunction has a value to work on.
        if (version == null) {
            version = "";
        }
        return version;
    }


    public static String sendAviaWithdrawMessage(JSONObject jsonObject) {
        //消息转发给web
        WithdrawSdk.getInstance().forwardGameMessage(jsonObject);
        return "";
    }

}
