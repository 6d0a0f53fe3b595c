/*
 * Bridges a native customer-service page and its React Native screen in both directions. Native
 * code pushes messages through sendDataToRN, which queues them until RN posts CUSTOMER_LAUNCH
 * through callAviaCustomerMessage. handleRnLaunch then sends app info first and flushes the queue
 * in arrival order as onAviaCustomerMessage events. RN can also ask for the session token through
 * getAuthToken and can close its host Activity, and each parsed RN message is passed on to
 * rn2GameCallBack. The launch flag and the queue share the instance lock.
 */
package com.ralrano.rn.customer.rn;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import json.JsonMapConverter;

import session.UserSessionManager;

import util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerModule extends ReactContextBaseJavaModule  {
    public interface ReceiveMessageCallback {
        void onReceiveMessage(JSONObject jsonObject);
    }
    /**
     * Single static listener; it receives every RN message that parses and carries data.type,
     * after the built-in handling, unknown types included.
     */
    public static ReceiveMessageCallback rn2GameCallBack = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ReactApplicationContext reactContext;
    // RN 上报 CUSTOMER_LAUNCH 之前，发给 RN 的数据先缓存在 pendingDataList 中
    private boolean isRnLaunched = false;
    /**
     * Guarded by the instance lock; filled only while isRnLaunched is false and emptied in
     * handleRnLaunch.
     */
    private final List<JSONObject> pendingDataList = new ArrayList<>();
    private final static String TAG = CustomerModule.class.getSimpleName();
    public static final String ERROR_GET_TOKEN = "GET_TOKEN_ERROR";
    public static final String ERROR_TOKEN_EMPTY = "token is empty";

    public static CustomerModule get() {
        return INSTANCE;
    }

    private CustomerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    public static CustomerModule INSTANCE;

    /**
     * Each call builds a new module and replaces INSTANCE, so get() returns the most recently
     * created one, or null before the first call.
     */
    public static synchronized CustomerModule getInstance(ReactApplicationContext reactContext) {
        AppLog.debug(TAG, "getInstance");
        INSTANCE = new CustomerModule(reactContext);
        return INSTANCE;
    }
    // 处理 RN 页面启动完成事件
    private synchronized void handleRnLaunch() {
        // The flag is set before sendDataSync so that call goes straight to RN instead of into the
        // queue, which puts app info ahead of every cached message. The lock is reentrant, so the
        // nested synchronized sendDataToRN does not block.
        isRnLaunched = true;
        // 首次加载，同步一次全量更新
        sendDataSync();
        // 处理缓存的数据
        if (!pendingDataList.isEmpty()) {
            AppLog.debug(TAG, "Sending " + pendingDataList.size() + " pending data to RN");
            for (JSONObject data : pendingDataList) {
                sendDataToRNInternal(data);
            }
            pendingDataList.clear();
        }
    }
    // 处理关闭页面
    private void handleClosePage() {
        AppLog.debug(TAG, "handleClosePage调用");
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null){
            AppLog.debug(TAG, "handleClosePage调用2");
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                // finish is posted to the main looper so the Activity is closed on the UI thread
                // rather than on the thread the React method runs on.
                mainHandler.post(() -> activity.finish());
            }
        }
    }

    /**
     * RN发送消息
     */
    @ReactMethod
    public void callAviaCustomerMessage(String messageJson) {
        AppLog.debug(TAG, "收到 RN 消息");
        try {
            JSONObject jsonObject = new JSONObject(messageJson);
            // Messages must have the shape {"data":{"type":...}}; a missing data object or type
            // throws JSONException, which is logged, and the callback is then skipped.
            String type = jsonObject.getJSONObject("data").getString("type");
            switch (type) {
                case "CUSTOMER_LAUNCH":
                    AppLog.debug(TAG, "Received message from RN: CUSTOMER_LAUNCH");
                    handleRnLaunch();
                    break;
                case "CLOSE_CUSTOMER_PAGE":
                    AppLog.debug(TAG, "Received message from RN: CLOSE_CUSTOMER_PAGE");
                    handleClosePage();
                    break;
                default:
                    AppLog.debug(TAG, "Unknown message type");
                    break;
            }
            if (rn2GameCallBack != null) {
                rn2GameCallBack.onReceiveMessage(jsonObject);
            }
        } catch (JSONException e) {
            AppLog.error(TAG, "Error parsing JSON message", e);
        }
    }

    /**
     * 获取登录信息
     */
    @ReactMethod
    public void getAuthToken(Promise promise) {
        AppLog.debug(TAG, "getAuthToken调用");
        try {
            // Only null is rejected; an empty token string still resolves inside the AUTH_TOKEN
            // JSON string.
            if (UserSessionManager.getInstance().getToken() != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "AUTH_TOKEN");
                jsonObject.put("payload", UserSessionManager.getInstance().getToken());
                promise.resolve(jsonObject.toString());
            } else {
                promise.reject(
                    ERROR_GET_TOKEN,
                    new RuntimeException(ERROR_TOKEN_EMPTY));
            }
        } catch (Exception e) {
            promise.reject(ERROR_GET_TOKEN, e);
        }
    }

    @NonNull @Override
    public String getName() {
        // The JS side looks up the module by this name, "CustomerModule".
        return CustomerModule.class.getSimpleName();
    }

    /**
     * 通知RN更新初始化数据
     */
    public void sendDataSync() {
        try {
            JSONObject message = new JSONObject();
            JSONObject data = new JSONObject();
            // The sdk fields are written into the object that getAppInfo returns, and the result
            // is wrapped as {data:{payload, type:DATA_SYNC_APP_INFO}}.
            JSONObject initPayload = UserSessionManager.getInstance().getAppInfo();
            initPayload.put("sdkName", "customer");
            initPayload.put("sdkVersion", "1.2.4");
            data.put("payload", initPayload);
            data.put("type", "DATA_SYNC_APP_INFO");
            message.put("data", data);
            sendDataToRN(message);

        } catch (JSONException e) {
            AppLog.error(TAG, "同步初始化数据到 RN 失败", e);
        }
    }

    /**
     * 发送数据给RN 对外开放
     * Android->RN
     * 对外暴露
     */
    public synchronized void sendDataToRN(JSONObject data) {
        // Without a React context the message is dropped rather than queued.
        if (reactContext == null) {
            AppLog.warn(TAG, "React context is null");
            return;
        }
        AppLog.info(TAG, "sendDataToRN调用");
        if (isRnLaunched) {
            sendDataToRNInternal(data);
        } else {
            AppLog.debug(TAG, "RN not launched yet, caching data");
            // 先缓存，等 RN 端上报 CUSTOMER_LAUNCH 时再统一下发
            pendingDataList.add(data);
        }
    }
    // 内部发送数据
    private void sendDataToRNInternal(JSONObject data) {
        try {
            // Conversion or emit failures are logged, and the message is neither retried nor
            // re-queued.
            WritableMap writableMap = JsonMapConverter.toWritableMap(data);
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onAviaCustomerMessage", writableMap);
        } catch (Exception e) {
            AppLog.error(TAG, "Error sending data to RN", e);
        }
    }
    // 通知RN打开客服页面
    public void sendOpenPage() {
        try {
            JSONObject message = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("type", "OPEN_CUSTOMER_PAGE");
            // With no token, org.json's put with a null value removes the key, so payload is
            // simply absent.
            data.put("payload", UserSessionManager.getInstance().getToken());
            message.put("data", data);
            sendDataToRN(message);
        } catch (Exception e) {
            AppLog.error(TAG, "发送打开页面消息到 RN 失败", e);
        }
    }
}
