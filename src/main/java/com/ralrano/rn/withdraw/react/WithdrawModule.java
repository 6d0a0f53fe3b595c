/*
 * A React Native bridge module that carries JSON messages between native code and the withdraw
 * page's JavaScript. Incoming messages arrive as strings and are routed on data.type. Outgoing
 * ones go through sendDataToRN, which converts them to a writable map and emits a single device
 * event. On the launch message it pushes app info and marks the module launched; if user info
 * exists, it schedules an auth-token message on the main thread, followed by an open-page message.
 * Other methods expose encryption, header building, token lookup and analytics tracking to JS.
 */
package com.ralrano.rn.withdraw.react;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import json.JsonMapConverter;

import org.json.JSONException;
import org.json.JSONObject;

import withdraw.sdk.RequestHeaderBuilder;
import withdraw.sdk.RsaEncryptor;
import withdraw.sdk.SdkConfig;
import withdraw.sdk.SdkLogger;
import withdraw.sdk.WithdrawAnalytics;

@SuppressWarnings({"unused", "DefaultLocale"})
public class WithdrawModule extends ReactContextBaseJavaModule {
    private static final String TAG = "WithdrawModule";
    private static final String EVENT_NAME = "onAviaWithdrawMessage";

    // Set once in the constructor. Sends are skipped while it is null.
    private ReactApplicationContext reactContext = null;


    // Static reference to the latest instance. getInstance builds a new module on every call
    // instead of reusing one, so get() returns whichever was built last, or null before that.
    public static WithdrawModule INSTANCE = null;

    public static WithdrawModule get() {
        return INSTANCE;
    }

    public static synchronized WithdrawModule   getInstance(final ReactApplicationContext reactContext) {
        INSTANCE = new WithdrawModule(reactContext);
        return INSTANCE;
    }
    // Static receiver for message types this module does not handle itself. When it is null, those
    // messages are dropped.
    public static RnGameCallback rn2GameCallBack;

    @Override
    public String getName() {
        // JS looks the module up under this name, so changing TAG changes the name visible to JS.
        return TAG;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Becomes true only after a launch message arrives while app info is present. Until then,
    // sendAuthToken does nothing.
    private boolean launched = false;

    // region 生命周期
    private WithdrawModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }


    private void handleCloseWithdrawPage() {
        SdkLogger.log(TAG, "Closing withdraw page");
        // Finishes whichever activity is current in the React context.
        if(reactContext!=null && reactContext.getCurrentActivity()!=null){
            reactContext.getCurrentActivity().finish();
        }
    }


    // endregion

    // region RN启动初始化数据
    private void handleRnLaunch(JSONObject message) {
        // Without app info nothing is sent and launched stays false, so later token sends are
        // suppressed as well.
        if( SdkConfig.getInstance().getAppInfo()!= null){
            sendDataSync();
            launched = true;
            // 如果有auth token，在稍后发送
            if (SdkConfig.getInstance().getUserInfo() !=null) {
                // Delayed by 1000 ms on the main looper, so the token message and the open-page
                // message after it arrive after the app-info sync.
                sendAuthToken(1000);
            }
        }
    }

    private void sendAuthTokenReal() {
        // Rechecked here because the delayed task runs later than the check that scheduled it.
        if (SdkConfig.getInstance().getUserInfo() ==null) {
            return;
        }
        try {
            JSONObject response = new JSONObject();
            JSONObject authTokenObject = new JSONObject();
            authTokenObject.put("type", "AUTH_TOKEN");
            JSONObject payload = SdkConfig.getInstance().getUserInfo();
            authTokenObject.put("payload", payload);
            response.put("data", authTokenObject);
            sendDataToRN(response);
        } catch (Exception ignored) {
        }
        // The open-page message follows even if building the token message threw. It is not sent
        // when user info is null.
        sendOpenPage();
    }

    private void sendDataSync() {
        try {
            JSONObject response = new JSONObject();
            JSONObject data = new JSONObject();
            JSONObject appInfoObject = SdkConfig.getInstance().getAppInfo();
            if (appInfoObject == null) return;
            appInfoObject.put("sdkName", "withdraw");
            appInfoObject.put("sdkVersion", "1.3.2");
            data.put("payload", appInfoObject);
            // The envelope is {data: {type, payload}}, the same shape the auth-token message uses.
            data.put("type", "DATA_SYNC_APP_INFO");
            response.put("data", data);
            sendDataToRN(response);
        } catch (JSONException ignored) {
        }
    }

    private void sendOpenPage() {
        try {

            JSONObject data = new JSONObject();
            JSONObject openWithdrawPageObject = new JSONObject();
            SdkLogger.log(TAG, "sendOpenPage调用");
            openWithdrawPageObject.put("type", "OPEN_WITHDRAW_PAGE");
            data.put("data", openWithdrawPageObject);
            sendDataToRN(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void callAviaWithdrawMessage(String message) {
        try {
            JSONObject jsonMessage = new JSONObject(message);
            // Invalid JSON, or a message lacking data or data.type, throws JSONException and is
            // ignored without a log.
            JSONObject data = jsonMessage.getJSONObject("data");
            String type = data.getString("type");
            switch (type) {
                case "WITHDRAW_LAUNCH":
                    handleRnLaunch(jsonMessage);
                    break;
                case "CLOSE_WITHDRAW_PAGE":
                    handleCloseWithdrawPage();
                    break;
                // Trace messages are accepted and dropped.
                case "TRACE_DATA":
                    break;
                default:
                    if (rn2GameCallBack != null) {
                        rn2GameCallBack.onReceiveMessage(jsonMessage);
                    }
                    break;
            }
        } catch (JSONException ignored) {
        }
    }

    @ReactMethod
    public void encryptData(String data, Promise promise) {
        try {
            // Resolves with the encryptor's result. Any exception rejects with code E_EXCEPTION.
            promise.resolve(RsaEncryptor.encrypt(data));
        } catch (Exception e) {
            promise.reject("E_EXCEPTION", e);
        }
    }

    @ReactMethod
    public void getAuthToken(Promise promise) {
       try {
           // On success, resolves with a JSON string {type: AUTH_TOKEN, payload} rather than a
           // map, so JS must parse it.
           JSONObject payload = SdkConfig.getInstance().getUserInfo();
            if (payload == null) {
                promise.reject("GET_TOKEN_ERROR", new RuntimeException("token is empty"));
            } else {
                 JSONObject authTokenObject = new JSONObject();
                 authTokenObject.put("type", "AUTH_TOKEN");
                 authTokenObject.put("payload", payload);
                promise.resolve(authTokenObject.toString());
            }
        } catch (Exception e) {
            promise.reject("GET_TOKEN_ERROR", e);
        }
    }
    
    @ReactMethod
    public void getHttpHeader(String accessToken, Promise promise) {
        try {
            String headers = RequestHeaderBuilder.buildHeaders(getReactApplicationContext(),accessToken);
            // A null header string is treated as missing credentials and rejected with
            // E_AUTH_EMPTY.
            if (headers != null) {
                promise.resolve(headers);
            } else {
                promise.reject("E_AUTH_EMPTY", new RuntimeException("accessKey is empty"));
            }
        } catch (Exception e) {
            promise.reject("E_EXCEPTION", e);
        }

    }

    // 延迟发送auth token
    public void sendAuthToken(long delayMillis) {
        // Calls made before launch are dropped, not queued.
        if (launched) {
            mainHandler.postDelayed(this::sendAuthTokenReal, delayMillis);
        }
    }

    // region 与js通信
    public void sendDataToRN(JSONObject data) {
        // Returns without emitting when either the context or the payload is missing.
        if (reactContext == null || data == null) {
            SdkLogger.log(TAG, "React context is null");
            return;
        }
        try {

            // Conversion or emit failures are swallowed, so such a message is lost without a log.
            WritableMap map = JsonMapConverter.toWritableMap(data);
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_NAME, map);

        } catch (Exception ignored) {
        }
    }



    @ReactMethod
    public void track(String eventName, String logString, String params) {
        try {
            // params must be a JSON object string. Invalid JSON only prints a stack trace, and
            // nothing is tracked.
            JSONObject jsonObject = new JSONObject(params);
            WithdrawAnalytics.track2(eventName, logString, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void trackImmediately(String eventName, String logString, String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Same parsing as track, but the event goes through the analytics class's priority
            // path.
            WithdrawAnalytics.trackPriority(eventName, logString, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Implemented by the host to receive messages that this module does not route itself, as
    // parsed JSON.
    public interface RnGameCallback {
        void onReceiveMessage(JSONObject message);
    }
}
