/*
 * Bridges the game's script layer to AviaPaymentManager. Static entry points take JSON strings or
 * plain values from the game, build config, product and request objects, and forward them to the
 * manager. One shared instance serves as the manager's delegate: its callbacks move to the GL
 * thread, wrap each event as a JSON object with a "cmd" field and hand it to the game through
 * callBack, and failures go back the same way as "throwError" messages. start registers that
 * delegate and pre-loads a hidden ReactRootView. presentPayment and
 * aviaPaymentControllerDidDisAppear share Cocos2dxActivity._skipPause across a payment screen's
 * lifetime.
 */
package org.cocos2dx.javascript;

import android.location.Location;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrano.rn.growth.R;
import com.ralrano.rn.payment.api.AviaPaymentExtensionConfigKt;
import com.ralrano.rn.payment.api.AviaPaymentExtensionForterKt;
import com.ralrano.rn.payment.api.AviaPaymentExtensionRiskFiedKt;
import com.ralrano.rn.payment.api.AviaPaymentManager;
import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment;
import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode;
import com.ralrano.rn.payment.api.model.AviaException;
import com.ralrano.rn.payment.api.model.AviaPaymentConfig;
import com.ralrano.rn.payment.api.model.AviaPaymentInfo;
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct;
import com.ralrano.rn.payment.api.model.AviaPaymentProtocol;
import com.ralrano.rn.payment.api.model.AviaPaymentRequest;
import com.ralrano.rn.payment.cache.PaymentReactNativeViewManager;
import com.ralrano.rn.payment.utils.GsonUtil;
import com.facebook.react.ReactRootView;

import theme.ThemedContext;

import forter.ForterAccountIdType;
import forter.ForterActionType;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class AviaPaymentProtocolJSB implements AviaPaymentProtocol {

    /**
     * Becomes true once the React view pre-load has been posted. If start ran before AppActivity
     * or its frame layout existed, the flag stays false and a later start call tries the pre-load
     * again.
     */
    static boolean isInit = false;

    private static final String TAG = "AviaPaymentProtocolJSB";
    static AviaPaymentProtocolJSB _instance = null;

    /**
     * Creates the single instance on first use. start registers it as the delegate, and the static
     * error paths reach throwToJS through it.
     */
    public static AviaPaymentProtocolJSB getInstance() {
        if (_instance == null)
            _instance = new AviaPaymentProtocolJSB();
        return _instance;
    }

    /**
     * Hands the JSON to the game through BridgeJS.sendToGame, the one form of script that reaches
     * it, which runs on the GL thread. Delegate callbacks call it on the GL thread; throwToJS calls
     * it on whatever thread it is invoked from.
     */
    private void callBack(String json) {
        BridgeJS.sendToGame("AviaPaymentCallBack", json);
    }

    private void callBackInvoke(String json) {
        callBack(json);
    }

    public static void dismissPayment() {
        AviaPaymentManager.INSTANCE.dismissPayment();
    }

    public static String getVersion() {
        return AviaPaymentManager.INSTANCE.getVersion();
    }

    public static String getBundleVersion() {
        return AviaPaymentManager.INSTANCE.getBundleVersion();
    }

    /**
     * Any exception from GsonUtil propagates to presentPayment's catch, which reports it to the
     * game.
     */
    private static AviaPaymentMainProduct assembleProductMain(String product) {
        AviaPaymentMainProduct mainProduct = GsonUtil.Companion.fromJson(product, AviaPaymentMainProduct.class);
        return mainProduct;
    }

    /**
     * Maps the string code to an environment. "1" gives sandbox and "2" gives staging. "0", "3",
     * the empty string left when the key is absent, and any other value all give production.
     */
    private static AviaPaymentEnvironment getpaymentMode(String paymentMode) {
        switch (paymentMode) {
            case "0": {
                return AviaPaymentEnvironment.AviaPaymentEnvironmentProd;
            }
            case "1": {
                return AviaPaymentEnvironment.AviaPaymentEnvironmentSandbox;
            }
            case "2": {
                return AviaPaymentEnvironment.AviaPaymentEnvironmentStaging;
            }
            case "3": {
                return AviaPaymentEnvironment.AviaPaymentEnvironmentProd;
            }
            default: {
                return AviaPaymentEnvironment.AviaPaymentEnvironmentProd;
            }
        }
    }

    /**
     * Only "1" selects DEBUG. A missing key (empty string) or any other value gives RELEASE.
     */
    private static AviaPaymentLogMode getpaymentLogMode(String logMode) {
        switch (logMode) {
            case "0": {
                return AviaPaymentLogMode.RELEASE;
            }
            case "1": {
                return AviaPaymentLogMode.DEBUG;
            }
            default: {
                return AviaPaymentLogMode.RELEASE;
            }
        }
    }

    /**
     * Codes 0 to 3 map to the named id types. Any other int, negatives included, maps to OTHER.
     */
    private static ForterAccountIdType getForterAccountIdType(int type) {
        switch (type) {
            case 0: {
                return ForterAccountIdType.MERCHANT_ACCOUNT_ID;
            }
            case 1: {
                return ForterAccountIdType.FACEBOOK_ID;
            }
            case 2: {
                return ForterAccountIdType.GOOGLE_ID;
            }
            case 3: {
                return ForterAccountIdType.TWITTER_ID;
            }
            default: {
                return ForterAccountIdType.OTHER;
            }
        }
    }

    static void start(String config) {
        try {
            // Malformed config throws JSONException into the catch below and is reported to the
            // game. The pre-load step after the try still runs.
            JSONObject object = new JSONObject(config);
            // Every key is optional, and a missing one stays an empty string. getString coerces
            // non-string values, so {"paymentMode":2} reads as "2" and selects staging.
            String appID = "";
            String userToken = "";
            String paymentMode = "";
            String logMode = "";
            String accessKey = "";
            String secretKey = "";
            String sourceFlag = "";
            if (object.has("appID")) appID = object.getString("appID");
            if (object.has("userToken")) userToken = object.getString("userToken");
            if (object.has("paymentMode")) paymentMode = object.getString("paymentMode");
            if (object.has("logMode")) logMode = object.getString("logMode");
            if (object.has("accessKey")) accessKey = object.getString("accessKey");
            if (object.has("secretKey")) secretKey = object.getString("secretKey");
            if (object.has("sourceFlag")) sourceFlag = object.getString("sourceFlag");
            AviaPaymentConfig configOptions = new AviaPaymentConfig();
            configOptions.setAppID(appID);
            configOptions.setUserToken(userToken);
            configOptions.setSourceFlag(sourceFlag);
            configOptions.setEnvironment(getpaymentMode(paymentMode));
            configOptions.setLogMode(getpaymentLogMode(logMode));
            // Registering the shared instance is what routes later payment events to the delegate
            // methods of this class.
            configOptions.setDelegate(AviaPaymentProtocolJSB.getInstance());
            configOptions.setAccessKey(accessKey);
            configOptions.setSecretKey(secretKey);
            AviaPaymentManager.INSTANCE.start(Cocos2dxActivity.getContext(), configOptions);

        } catch (Throwable e) {
            e.printStackTrace();
            // getMessage may be null; throwToJS sends "unknown" in that case.
            getInstance().throwToJS(e.getMessage());
        }


        // isInit is set right after posting, before the UI-thread runnable has run, so repeated
        // start calls post the pre-load only once.
        if (!isInit) {
            AppActivity appActivity = AppActivity.getAppActivity();
            if (appActivity != null && appActivity.mFrameLayout != null) {
                // Views must be built on the UI thread. The lambda is a factory that builds a
                // themed, INVISIBLE ReactRootView and attaches it to the frame layout whenever
                // preLoadView calls it.
                appActivity.runOnUiThread(() -> {
                    PaymentReactNativeViewManager.getInstance().preLoadView(appActivity, () -> {

                        ThemedContext context = new ThemedContext(appActivity, R.style.RnActivityTheme);
                        ReactRootView reactRootView = new ReactRootView(context);
                        // INVISIBLE keeps the attached view out of sight so it does not cover the
                        // game surface.
                        reactRootView.setVisibility(View.INVISIBLE);
                        appActivity.mFrameLayout.addView(reactRootView);
                        return reactRootView;
                    }, null);

                });
                isInit = true;
            }
        }
    }

    /**
     * _skipPause is cleared again in aviaPaymentControllerDidDisAppear, or put back here if presenting fails.
     */
    static void presentPayment(String productJson, String requestJson) {
        // The prior value is kept so the catch can put back exactly what was there, rather than
        // forcing false.
        boolean skipPause = Cocos2dxActivity._skipPause;
        Cocos2dxActivity._skipPause = true;
        try {
            // Both JSON strings are parsed before the manager is called. A parse error therefore
            // stops before any screen opens, and the flag is restored.
            AviaPaymentRequest request = GsonUtil.Companion.fromJson(requestJson, AviaPaymentRequest.class);
            AviaPaymentMainProduct mainProduct = assembleProductMain(productJson);
            AviaPaymentManager.INSTANCE.presentPayment(AppActivity.getAppActivity(), mainProduct, request);
        } catch (Throwable e) {
            Cocos2dxActivity._skipPause = skipPause;
            e.printStackTrace();
            getInstance().throwToJS(e.getMessage());
        }
    }

    /**
     * Unlike start and presentPayment, this catches Exception only. A malformed config string
     * reaches the game as a throwError message.
     */
    public static void requestPayment(String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            AviaPaymentManager.INSTANCE.requestPayment(AppActivity.getAppActivity(), jsonObject);
        } catch (Exception e) {
            getInstance().throwToJS(e.getMessage());
        }
    }

    public static void setDeviceID(String deviceID) {
        AviaPaymentExtensionConfigKt.setDeviceId(AviaPaymentManager.INSTANCE, deviceID);
    }

    public static void setUniqueDeviceID(String uniqueDeviceID) {
        AviaPaymentExtensionConfigKt.setUniqueDeviceId(AviaPaymentManager.INSTANCE, uniqueDeviceID);
    }

    public static void setHotVersion(String hotVersion) {
        AviaPaymentExtensionConfigKt.setHotVersion(AviaPaymentManager.INSTANCE, hotVersion);
    }

    public static void setPluginPlatform(String platform) {
        AviaPaymentExtensionConfigKt.setPluginPlatform(AviaPaymentManager.INSTANCE, platform);
    }

    public static void setPluginVersion(String pluginVersion) {
        AviaPaymentExtensionConfigKt.setPluginVersion(AviaPaymentManager.INSTANCE, pluginVersion);
    }

    public static void setTheme(String theme) {
    }

    public static void updateUserToken(String user_token) {
        AviaPaymentManager.INSTANCE.updateUserToken(user_token);
    }

    public static void startForter(String retailerId, String siteId) {
        AviaPaymentExtensionForterKt.startForter(AviaPaymentManager.INSTANCE, AppActivity.getAppActivity().getApplication(), retailerId, siteId);
    }

    public static void setForterAccountInfo(String accountID, int accountIdType) {
        AviaPaymentExtensionForterKt.setForterAccountID(AviaPaymentManager.INSTANCE, accountID, getForterAccountIdType(accountIdType));
    }

    /**
     * The int is treated as an ordinal of ForterActionType. An out-of-range value, such as -1 or
     * values().length, is dropped without a message here, whereas the two-argument overload
     * reports it.
     */
    public static void forterTrack(int actionType) {
        ForterActionType[] values = ForterActionType.values();
        if (actionType >= 0 && actionType < values.length) {
            ForterActionType action = values[actionType];
            AviaPaymentExtensionForterKt.trackAction(AviaPaymentManager.INSTANCE, action);
        }
    }

    /**
     * For example, actionType 99 with fewer constants sends throwError with the reason "actionType
     * is invalid. value is =99".
     */
    public static void forterTrack(int actionType, String accountId) {
        ForterActionType[] values = ForterActionType.values();
        if (actionType >= 0 && actionType < values.length) {
            ForterActionType action = values[actionType];
            AviaPaymentExtensionForterKt.trackAction(AviaPaymentManager.INSTANCE, action, accountId);
        } else {
            getInstance().throwToJS("actionType is invalid. value is =" + actionType);
        }

    }

    public static void forterUpdateLocation(double latitude, double longitude, double altitude) {
        // The coordinates are packed into a Location with the provider name "custom"; no time or
        // accuracy is set.
        Location location = new Location("custom");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        AviaPaymentExtensionForterKt.forterUpdateLocationLatitude(AviaPaymentManager.INSTANCE, location);
    }

    public static void startRiskifiedBeacon(String shopDomain, String shopSessionToken) {
        AviaPaymentExtensionRiskFiedKt.startRiskifiedBeacon(AviaPaymentManager.INSTANCE, AppActivity.getAppActivity(), shopDomain, shopSessionToken, false);
    }

    public static void updateRiskifiedSessionToken(String shopSessionToken) {
        AviaPaymentExtensionRiskFiedKt.updateRiskifiedSessionToken(AviaPaymentManager.INSTANCE, shopSessionToken);
    }

    public static void syncLogRequest(String logRequestContent) {
        AviaPaymentExtensionRiskFiedKt.syncLogRequest(AviaPaymentManager.INSTANCE, logRequestContent);
    }

    @Override
    public void paymentManagerDeposit(@Nullable AviaPaymentInfo paymentInfo, @Nullable AviaPaymentMainProduct productInfo) {
        AppActivity.getAppActivity().runOnGLThread(() -> {
            try {
                // 构建返回给JS的信息
                JSONObject callBackObject = new JSONObject();
                callBackObject.put("cmd", "paymentManagerDeposit");

                JSONObject data = new JSONObject();
                if (paymentInfo != null) {
                    JSONObject paymentInfoObject = new JSONObject(paymentInfo.toJson());
                    data.put("paymentInfo", paymentInfoObject);
                }
                if (productInfo != null) {
                    JSONObject productInfoObject = new JSONObject(productInfo.toJson());
                    data.put("productInfo", productInfoObject);
                }
                callBackObject.put("data", data);
                callBack(callBackObject.toString());
            } catch (Exception e) {
                _instance.throwToJS(e.getMessage());
            }
        });

    }

    @Override
    public void paymentManagerDidComplete(@Nullable AviaPaymentInfo paymentInfo, @Nullable AviaPaymentMainProduct productInfo, @Nullable AviaException error) {
        AppActivity.getAppActivity().runOnGLThread(() -> {
            // 构建返回给JS的信息
            try {
                if (error == null) {
                    JSONObject callBackObject = new JSONObject();
                    callBackObject.put("cmd", "paymentManagerDidComplete");

                    JSONObject data = new JSONObject();
                    if (paymentInfo != null) {
                        JSONObject paymentInfoObject = new JSONObject(paymentInfo.toJson());
                        data.put("paymentInfo", paymentInfoObject);
                    }
                    if (productInfo != null) {
                        JSONObject productInfoObject = new JSONObject(productInfo.toJson());
                        data.put("productInfo", productInfoObject);
                    }
                    callBackObject.put("data", data);
                    callBack(callBackObject.toString());
                } else {
                    JSONObject callBackObject = new JSONObject();
                    callBackObject.put("cmd", "paymentManagerDidComplete");

                    JSONObject data = new JSONObject();
                    data.put("code", error.getCode());
                    data.put("message", error.getMessage());

                    callBackObject.put("error", data);
                    callBack(callBackObject.toString());
                }
            } catch (Exception e) {
                _instance.throwToJS(e.getMessage());
            }
        });

    }

    @Override
    public void aviaPaymentControllerDidAppear() {
        AppActivity.getAppActivity().runOnGLThread(() -> {
            try {
                // 构建返回给JS的信息
                JSONObject callBackObject = new JSONObject();
                callBackObject.put("cmd", "paymentManagerDidAppear");
                callBack(callBackObject.toString());
            } catch (Throwable e) {
                _instance.throwToJS(e.getMessage());
            }
        });

    }

    @Override
    public void aviaPaymentControllerDidDisAppear() {
        // Clears the flag set by presentPayment at once, on the calling thread, before the
        // GL-thread message is posted.
        Cocos2dxActivity._skipPause = false;
        AppActivity.getAppActivity().runOnGLThread(() -> {
            try {
                // 构建返回给JS的信息
                JSONObject callBackObject = new JSONObject();
                callBackObject.put("cmd", "paymentManagerDidDisappear");
                callBack(callBackObject.toString());
            } catch (Throwable e) {
                _instance.throwToJS(e.getMessage());
            }
        });

    }

    /**
     * Sends {"cmd":"throwError","data":{"reason":message}}. A JSON failure while building it is
     * swallowed, so an error in error reporting never reaches the game.
     */
    public void throwToJS(String message) {
        try {
            // 构建返回给JS的信息
            JSONObject callBackObject = new JSONObject();
            callBackObject.put("cmd", "throwError");
            JSONObject data = new JSONObject();
            if (message == null) {
                message = "unknown";
            }
            data.put("reason", message);
            callBackObject.put("data", data);
            callBack(callBackObject.toString());
        } catch (Exception e) {

        }
    }


    @Override
    public void paymentDidClickCustomEvent(@NonNull String data) {
        AppActivity.getAppActivity().runOnGLThread(() -> {
            try {
                // 构建返回给JS的信息
                JSONObject callBackObject = new JSONObject();
                callBackObject.put("cmd", "paymentManagerDidClickCustomEvent");
                JSONObject dataJson = new JSONObject();
                JSONObject dataJSON = new JSONObject(data);
                dataJson.put("customEvent", dataJSON);
                callBackObject.put("data", dataJson);
                callBack(callBackObject.toString());
            } catch (Exception e) {
                _instance.throwToJS(e.getMessage());
            }
        });

    }
}
