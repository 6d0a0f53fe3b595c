/*
 * React Native native module that routes JSON messages from JS by the value of data.type. The
 * launch handshake, closing the page and the window background colour are handled here. Launch
 * messages and unrecognised types are then passed on to the static rn2GameCallBack. Outgoing
 * messages are built as {"data":{"type":..., "payload":...}} and emitted through the device event
 * emitter under one fixed event name. The launch reply depends on VIPMemberConfig: app info and
 * the auth token are sent only once the SDK has been marked ready. The latest module created
 * through getInstance is kept in a static field so that the SDK can reach it.
 */
package com.ralrano.rn.vipmember;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import app.selrilix.HotUpdateManager;

import json.JsonMapConverter;

import rnlog.RnLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPMemberModule extends ReactContextBaseJavaModule {

    private static final String TAG = VIPMemberModule.class.getSimpleName();
    private ReactApplicationContext reactContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Name of the event that JS must subscribe to in order to receive every message from
     * sendDataToRN.
     */
    private static final String EVENT_NAME = "onAviaVIPMemberMessage";
    /**
     * Set to true when a launch request arrives before the SDK is ready, and cleared when a launch
     * is answered.
     */
    private boolean delayLaunch = false;
    private boolean launchPage = false;

    // 消息回调接口
    public interface MessageCallback {
        void onReceiveMessage(JSONObject message);
    }

    // 实例引用，供外部调用
    public static VIPMemberModule INSTANCE;

    /**
     * Returns the module from the most recent getInstance call, or null if none has been created
     * yet.
     */
    public static VIPMemberModule get() { 
        return INSTANCE; 
    }

    /**
     * Set by VIPMemberSdk.setMessageCallback. It receives the parsed message for launch requests
     * and for unknown types.
     */
    public static MessageCallback rn2GameCallBack;

    private VIPMemberModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

        // The hot-update manager is initialised with the application context, not the React
        // context.
        HotUpdateManager.getInstance().init(reactContext.getApplicationContext());
    }

    /**
     * Each call builds a new module and overwrites INSTANCE, so any earlier reference still points
     * to the old module.
     */
    public static synchronized VIPMemberModule getInstance(ReactApplicationContext reactContext) {
        RnLog.debug(TAG, "getInstance");
        INSTANCE = new VIPMemberModule(reactContext);
        return INSTANCE;
    }

    @ReactMethod
    public void callAviaVIPMemberMessage(String message) {
        // The message must be JSON with a "data" object holding a string "type". If parsing fails
        // or either field is missing, a JSONException is thrown and logged, and nothing is
        // forwarded.
        try {
            JSONObject jsonObject = new JSONObject(message);
            String dataType = jsonObject.getJSONObject("data").getString("type");
            
            // The close, open and background cases return early and are not forwarded. Launch and
            // unknown types break out of the switch and reach the callback, so
            // {"data":{"type":"FOO"}} is logged as unknown and then handed on.
            switch (dataType) {
                case "VIPMEMBER_LAUNCH":
                    RnLog.debug(TAG, "Received message from RN: VIPMEMBER_LAUNCH");
                    handleRnLaunch();
                    break;
                case "CLOSE_VIPMEMBER_PAGE":
                    RnLog.debug(TAG, "Received message from RN: CLOSE_VIPMEMBER_PAGE");
                    handleClosePage(jsonObject);
                    return;
                case "OPEN_VIPMEMBER_PAGE":
                    RnLog.debug(TAG, "Received message from RN: OPEN_VIPMEMBER_PAGE");
                    handleOpenPage(jsonObject);
                    return;
                case "SET_BACKGROUND_COLOR":
                    RnLog.debug(TAG, "Received message from RN: SET_BACKGROUND_COLOR");
                    // The colour is read from the top-level "color" key, not from inside "data",
                    // and falls back to white when it is absent.
                    String color = jsonObject.optString("color", "#FFFFFF");
                    setBackgroundColor(color);
                    return;
                default:
                    RnLog.debug(TAG, "Unknown message type");
                    break;
            }

            if (rn2GameCallBack != null) {
                rn2GameCallBack.onReceiveMessage(jsonObject);
            }

        } catch (JSONException e) {
            RnLog.error(TAG, "Error parsing JSON message", e);
        }
    }

    /**
     * When ready, app info is sent first and the auth token second, and the token is sent only if
     * an auth payload has been stored.
     */
    private void handleRnLaunch() {
        if (VIPMemberConfig.getInstance().isReady()) {
            delayLaunch = false;
            sendDataSync();
            if (VIPMemberConfig.getInstance().getAuthPayload() != null) {
                sendAuthToken();
            }
        } else {
            delayLaunch = true;
        }
    }

    /**
     * A payload field that exists but is not an object is logged, and the page still closes. (The
     * caller has already read data as an object.)
     */
    private void handleClosePage(JSONObject message) {
        RnLog.debug(TAG, "Closing VipMember page");
        launchPage = false;
        if (message != null && message.has("data")) {
            try {
                JSONObject dataObject = message.getJSONObject("data");
                if (dataObject.has("payload")) {
                    JSONObject payloadObject = dataObject.getJSONObject("payload");
                    if (payloadObject.has("easing")) {
                        String easing = payloadObject.optString("easing");
                    }
                }
            } catch (JSONException e) {
                RnLog.error(TAG, "解析关闭页面参数失败", e);
            }
        }
        
        // The activity is looked up after the payload is parsed, so a malformed payload still
        // leads to a close.
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            RnLog.debug(TAG, "Closing VipMember page finish");
            // 检查Activity是否仍然有效
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            
            // finish is posted to the main looper so that it runs on the UI thread whatever thread
            // delivered the bridge call.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    private void handleOpenPage(JSONObject message) {
        RnLog.debug(TAG, "Opening VipMember page");
    }

    /**
     * Emits {"data":{"type":"AUTH_TOKEN","payload":authPayload}}. Any exception, including from
     * the JSON building, is logged and swallowed.
     */
    public void sendAuthToken() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("type", "AUTH_TOKEN");
            data.put("payload", VIPMemberConfig.getInstance().getAuthPayload());
            jsonObject.put("data", data);
            sendDataToRN(jsonObject);
        } catch (Exception e) {
            RnLog.error(TAG, "发送鉴权消息到 RN 失败", e);
        }
    }

    /**
     * Starts from the stored init payload object itself, so the sdkName and sdkVersion keys are
     * also written into the object held by VIPMemberConfig. If there is no init payload, a fresh
     * empty object is used instead.
     */
    public void sendDataSync() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject();
            JSONObject payload = new JSONObject();

            if (VIPMemberConfig.getInstance().getInitPayload() != null) {
                payload = VIPMemberConfig.getInstance().getInitPayload();
            }
            payload.put("sdkName", "vipmember");
            payload.put("sdkVersion", VIPMemberConfig.getInstance().getVersion());
            data.put("payload", payload);
            data.put("type", "DATA_SYNC_APP_INFO");
            jsonObject.put("data", data);
            sendDataToRN(jsonObject);
        } catch (JSONException e) {
            RnLog.error(TAG, "同步初始化数据到 RN 失败", e);
        }
    }

    /**
     * Shared by every outgoing path. It converts the JSON with JsonMapConverter and emits it, and
     * a missing context or any conversion or emit error is only logged.
     */
    public void sendDataToRN(JSONObject data) {
        if (reactContext == null) {
            RnLog.error(TAG, "React context is null");
            return;
        }

        RnLog.info(TAG, "sendDataToRN调用");
        try {
            WritableMap params = JsonMapConverter.toWritableMap(data);
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_NAME, params);
        } catch (Exception e) {
            RnLog.error(TAG, "Error sending data to RN", e);
        }
    }

    /**
     * Unlike handleClosePage, this finishes the activity on the calling thread.
     * VIPMemberSdk.requestClose posts it to the main handler for that reason.
     */
    public void closeActivity() {
        RnLog.debug(TAG, "closeActivity");
        launchPage = false;
        Activity activity = reactContext.getCurrentActivity();
        
        if (activity != null) {
            RnLog.debug(TAG, "closeActivity finish");
            if (activity.isFinishing() || activity.isDestroyed()) {
                RnLog.debug(TAG, "closeActivity is finished");
                return;
            }
            activity.finish();
        } else {
            RnLog.debug(TAG, "closeActivity null");
        }
    }

    /**
     * May return null when no activity is in the foreground.
     */
    public Activity getActivity() {
        return reactContext.getCurrentActivity();
    }

    @Override
    public String getName() {
        // JS looks this module up under the class's simple name.
        return VIPMemberModule.class.getSimpleName();
    }

    // 在 UI 线程设置窗口背景颜色
    public void setBackgroundColor(String color) {
        // Runs on the UI thread because it changes the window. An unparsable colour string makes
        // Color.parseColor throw, and that is caught and logged.
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        int backgroundColor = Color.parseColor(color);
                        window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
                    }
                }
            } catch (Exception e) {
                RnLog.error(TAG, "设置背景颜色失败", e);
            }
        });
    }
}
