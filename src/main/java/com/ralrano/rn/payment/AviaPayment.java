/*
 * Exposes the payment SDK to Java callers through a lazily created singleton. Every instance
 * method forwards its arguments unchanged to AviaPaymentManager.INSTANCE, either as a direct call
 * or through Kotlin extension helpers that take the manager as their first argument. The helpers
 * split into Forter tracking calls, Riskified beacon and session calls, and config setters, while
 * start, presentPayment, requestPayment and dismissPayment drive the payment itself. The wrapper
 * keeps no state besides its own instance, so all other state lives in the manager.
 */
package com.ralrano.rn.payment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.ralrano.rn.payment.api.AviaPaymentExtensionConfigKt;
import com.ralrano.rn.payment.api.AviaPaymentExtensionForterKt;
import com.ralrano.rn.payment.api.AviaPaymentExtensionRiskFiedKt;
import com.ralrano.rn.payment.api.AviaPaymentManager;
import com.ralrano.rn.payment.api.AviaPaymentTheme;
import com.ralrano.rn.payment.api.model.AviaPaymentConfig;
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct;
import com.ralrano.rn.payment.api.model.AviaPaymentRequest;

import forter.ForterActionType;
import forter.ForterEnvironment;

import org.json.JSONObject;

public class AviaPayment {

    /**
     * volatile makes the double-checked lock in getInstance sound: a thread that sees a non-null
     * reference also sees the finished construction.
     */
    private static volatile AviaPayment instance;
    /**
     * Private so that getInstance is the only way to obtain the wrapper.
     */
    private AviaPayment() {}

    /**
     * The whole Location object is handed to the helper rather than just its latitude.
     */
    public void forterUpdateLocationLatitude(Location location) {
        AviaPaymentExtensionForterKt.forterUpdateLocationLatitude(AviaPaymentManager.INSTANCE, location);
    }
    public void setForterAccountID(String accountID, ForterEnvironment environment) {
        AviaPaymentExtensionForterKt.setForterAccountID(AviaPaymentManager.INSTANCE, accountID, environment);
    }
    public void setForterDidBecomeActive(Application application) {
        AviaPaymentExtensionForterKt.setForterDidBecomeActive(AviaPaymentManager.INSTANCE, application);
    }
    public void startForter(Application application, String forterKey, String siteId) {
        AviaPaymentExtensionForterKt.startForter(AviaPaymentManager.INSTANCE, application, forterKey, siteId);
    }
    public void trackAction(ForterActionType actionType) {
        AviaPaymentExtensionForterKt.trackAction(AviaPaymentManager.INSTANCE, actionType);
    }
    /**
     * The three trackAction overloads differ only in the extra payload: none, a JSON object, or a
     * payment method type string.
     */
    public void trackAction(ForterActionType actionType, JSONObject param) {
        AviaPaymentExtensionForterKt.trackAction(AviaPaymentManager.INSTANCE, actionType, param);
    }
    public void trackAction(ForterActionType actionType, String paymentMethodType) {
        AviaPaymentExtensionForterKt.trackAction(AviaPaymentManager.INSTANCE, actionType, paymentMethodType);
    }
    /**
     * The response arrives as a raw string and is forwarded without parsing.
     */
    public void syncLogRequest(String responseJSONObject) {
        AviaPaymentExtensionRiskFiedKt.syncLogRequest(AviaPaymentManager.INSTANCE, responseJSONObject);
    }
    public void updateRiskifiedSessionToken(String newSessionToken) {
        AviaPaymentExtensionRiskFiedKt.updateRiskifiedSessionToken(AviaPaymentManager.INSTANCE, newSessionToken);
    }
    public void startRiskifiedBeacon(Context context, String mainColor, String shopDomain, boolean isDebugMode) {
        AviaPaymentExtensionRiskFiedKt.startRiskifiedBeacon(AviaPaymentManager.INSTANCE, context, mainColor, shopDomain, isDebugMode);
    }

    public void setDeviceId(String deviceId) {
        AviaPaymentExtensionConfigKt.setDeviceId(AviaPaymentManager.INSTANCE, deviceId);
    }
    public void setGps(String gps) {
        AviaPaymentExtensionConfigKt.setGps(AviaPaymentManager.INSTANCE, gps);
    }
    public void setHotVersion(String hotVersion) {
        AviaPaymentExtensionConfigKt.setHotVersion(AviaPaymentManager.INSTANCE, hotVersion);
    }
    public void setPluginVersion(String pluginVersion) {
        AviaPaymentExtensionConfigKt.setPluginVersion(AviaPaymentManager.INSTANCE, pluginVersion);
    }
    public void setPluginPlatform(String pluginPlatform) {
        AviaPaymentExtensionConfigKt.setPluginPlatform(AviaPaymentManager.INSTANCE, pluginPlatform);
    }
    public void setTheme(AviaPaymentTheme paymentTheme) {
        AviaPaymentExtensionConfigKt.setTheme(AviaPaymentManager.INSTANCE, paymentTheme);
    }
    public void setUniqueDeviceId(String uniqueDeviceId) {
        AviaPaymentExtensionConfigKt.setUniqueDeviceId(AviaPaymentManager.INSTANCE, uniqueDeviceId);
    }

    /**
     * Any exception thrown by the manager's start propagates to the caller unchanged.
     */
    public void start(Context context, AviaPaymentConfig aviaPaymentConfig) throws Exception {
        AviaPaymentManager.INSTANCE.start(context, aviaPaymentConfig);
    }

    public void presentPayment(Activity activity,
                               AviaPaymentMainProduct mainProduct,
                               AviaPaymentRequest paymentRequest) {
        AviaPaymentManager.INSTANCE.presentPayment(activity, mainProduct, paymentRequest);
    }
    /**
     * Accepts any Context and passes it straight through to the manager.
     */
    public void requestPayment(Context fragmentActivity,
                               JSONObject paramJson) {
        AviaPaymentManager.INSTANCE.requestPayment(fragmentActivity, paramJson);
    }
    public void updateUserToken(String token) {
        AviaPaymentManager.INSTANCE.updateUserToken(token);
    }
    public void dismissPayment() {
        AviaPaymentManager.INSTANCE.dismissPayment();
    }
    /**
     * Reports the manager's bundle version, which is separate from the SDK version returned by
     * version().
     */
    public String getBundleVersion() {
        return AviaPaymentManager.INSTANCE.getBundleVersion();
    }
    public String version() {
        return AviaPaymentManager.INSTANCE.getVersion();
    }

    public static AviaPayment getInstance() {
        // The unsynchronised check skips locking once the instance exists; the second check inside
        // the lock stops two racing threads from each constructing one.
        if (instance == null) {
            synchronized (AviaPayment.class) {
                if (instance == null) {
                    instance = new AviaPayment();
                }
            }
        }
        return instance;
    }
}
