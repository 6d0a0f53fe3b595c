/*
 * Starts attribution and event reporting at launch and sends a one-time first-launch event.
 * initAviaUnifiedEvent either starts AppsFlyer directly, or hands a Facebook config and an
 * AppsFlyer config to the unified event manager. If that manager reports failure, it falls back to
 * starting AppsFlyer directly. Both paths subscribe the deep-link listener before start and then
 * call ReportFirstLaunch, which reads the static init flag to pick between the unified track call
 * and a direct AppsFlyer logEvent. Conversion, attribution and deep-link results are stored on
 * BridgeJS static fields and forwarded through its upload methods. Progress of the first launch is
 * kept in three shared-preference flags, which are reset once both the AppsFlyer flag and the
 * Firebase flag are true.
 */
package org.cocos2dx.javascript.aviaunifiedeventmanager;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.ralrano.aviaunifiedevent.adapter.appsflyer.AviaUnifiedEventConfigAppsFlyer;
import com.ralrano.aviaunifiedevent.adapter.facebook.AviaUnifiedEventConfigFacebook;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventManager;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventCallback;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventCallbackParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AviaPrivacySettingsHelper;
import org.cocos2dx.javascript.BridgeJS;
import org.cocos2dx.javascript.DeviceIDHelper;
import org.cocos2dx.javascript.MySharedPreferences;
import org.json.JSONException;
import org.json.JSONObject;

public class AviaUnifiedManager {
    private static final String TAG = "[AviaUnifiedManager]";
    /**
     * Written only from the unified manager's init callback; it stays false on the direct
     * AppsFlyer path, so ReportFirstLaunch then logs through AppsFlyerLib.
     */
    private static boolean _isInitSuccess = false;
    public static boolean getIsInitSuccess() {
        return _isInitSuccess;
    }

    public static void setIsInitSuccess(boolean isInitSuccess) {
        _isInitSuccess = isInitSuccess;
    }
    /**
     * A false canUse skips the unified manager entirely. A null context or param logs and returns
     * before any SDK is touched, privacy settings included.
     */
    public static void initAviaUnifiedEvent(Context context, AviaUnifiedParams param,boolean canUse) {
        if (context == null) {
            Log.e(TAG,"initAviaUnifiedEvent: context为空");
            return;
        }
        if (param == null) {
            Log.e(TAG,"initAviaUnifiedEvent: 参数为空");
            return;
        }
        // Privacy settings are applied before any SDK starts; initBaseAppsflyer applies them again
        // between AppsFlyer init and start.
        AviaPrivacySettingsHelper.applyDoNotSellSettings(context);
        // 不使用统一事件组件时，直接使用 AppsFlyer
        if (!canUse) {
            // 订阅 AppsFlyer 深度链接
            setUpAppsflyer();
            // 初始化appsFlyer基础代码
            initBaseAppsflyer(context, param.appsflyerDevKey);
            // 上报首次打开
            ReportFirstLaunch(context);
            return;
        }
        AviaUnifiedEventManager.setAppId(param.appId);
        AviaUnifiedEventManager.setDeviceId(param.deviceId);

        //facebookConfig配置
        AviaUnifiedEventConfigFacebook aviaUnifiedEventConfigFacebook = new AviaUnifiedEventConfigFacebook();
        //appsflyerConfig配置
        AviaUnifiedEventConfigAppsFlyer appsFlyerConfig = new AviaUnifiedEventConfigAppsFlyer();
        appsFlyerConfig.appsFlyerDevKey = param.appsflyerDevKey;
        // initBaseAppsflyer uses the same listener factory, so conversion data reaches BridgeJS
        // the same way on either path.
        appsFlyerConfig.appsFlyerConversionListener = getAppsflyerConversionDataListener();
        ArrayList<AviaUnifiedEventConfig> configs = new ArrayList<>();
        //添加facebook配置项
        configs.add(aviaUnifiedEventConfigFacebook);
        //添加appsFlyer配置项
        configs.add(appsFlyerConfig);
        // 订阅 AppsFlyer 深度链接
        setUpAppsflyer();
        // The callback runs once start finishes. On failure AppsFlyer is started directly with the
        // same dev key, so ReportFirstLaunch has a reporting path in both branches. The flag is
        // set before ReportFirstLaunch reads it.
        AviaUnifiedEventManager.start(context, configs, new AviaUnifiedEventCallback.InitCompleteCallback() {
            @Override
            public void onInitCompleted(AviaUnifiedEventCallbackParam callbackParam) {
                if (callbackParam.isInitSuccess) {
                    setIsInitSuccess(true);
                } else {
                    // 初始化appsFlyer基础代码 -- 组件初始化失败，马上启动appsflyer
                    initBaseAppsflyer(context, param.appsflyerDevKey);
                    setIsInitSuccess(false);
                }
                // 上报首次打开
                ReportFirstLaunch(context);
            }
        });
    }
    /** 上报首次打开APP **/

    public static final String kAppFirstLaunch = "app_first_launch"; // 是否首次打开
    public static final String kAppFirstLaunchAfReported = "app_first_launch_af_reported"; // AppsFlyer 首次打开事件上报状态
    public static final String kAppFirstLaunchFirebaseReported = "app_first_launch_firebase_reported";
    /**
     * Sends at most once per first-launch cycle, because the AppsFlyer flag is saved true before
     * sending. Example: a fresh install reads firstLaunch=true and afReported=false, so it sends;
     * any later call reads afReported=true and skips. The cycle only ends in
     * checkAndCompleteFirstLaunch, once the Firebase flag is also true.
     */
    public static void ReportFirstLaunch(Context context) {
        MySharedPreferences.SharedPreferencesUtil sp = MySharedPreferences.SharedPreferencesUtil.getInstance(context);
        boolean firstLaunch = (Boolean) sp.getData(kAppFirstLaunch, true);
        boolean afReported = (Boolean) sp.getData(kAppFirstLaunchAfReported, false);
        if (firstLaunch && !afReported) {
            sp.saveData(kAppFirstLaunchAfReported, true);
            // The same two ids are built twice: a Map for AppsFlyerLib.logEvent and a JSONObject
            // for the unified track call.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("app_device_id", BridgeJS.getDeviceID());
            eventValue.put("unique_device_id", DeviceIDHelper.getUniqueDeviceID());
            JSONObject data = new JSONObject();
            try {
                data.put("app_device_id", BridgeJS.getDeviceID());
                data.put("unique_device_id", DeviceIDHelper.getUniqueDeviceID());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The init flag picks the sink; the unified track call is limited to the AppsFlyer
            // platform.
            if(getIsInitSuccess()) {
                AviaUnifiedEventManager.track("app_first_launch", null, data, AviaUnifiedEventConstant.AviaUnifiedEventPlatform.AppsFlyer);
            } else {
                AppsFlyerLib.getInstance().logEvent(context, "app_first_launch", eventValue);
            }
        }
        // Runs even when nothing was sent, so a Firebase flag set after the AppsFlyer report can
        // still close the cycle on a later call.
        checkAndCompleteFirstLaunch(sp);
    }

    // 是否完成所有任务
    public static synchronized void checkAndCompleteFirstLaunch(MySharedPreferences.SharedPreferencesUtil sp){
        // Synchronized, so two callers cannot interleave this read-check-reset. Example:
        // firstLaunch=true, af=true, firebase=false leaves everything unchanged. Once firebase is
        // true, firstLaunch becomes false and both report flags are cleared, and ReportFirstLaunch
        // never sends again.
        boolean firstLaunch = (Boolean) sp.getData(kAppFirstLaunch, true);
        boolean afReported = (Boolean) sp.getData(kAppFirstLaunchAfReported, false);
        boolean firebaseReported = (Boolean) sp.getData(kAppFirstLaunchFirebaseReported, false);
        boolean completed = afReported && firebaseReported;
        if (firstLaunch && completed) {
            sp.saveData(kAppFirstLaunch, false);
            sp.saveData(kAppFirstLaunchAfReported, false);
            sp.saveData(kAppFirstLaunchFirebaseReported, false);
        }
    }

    /**
     * 初始化appsFlyer基础代码
     */
    private static void initBaseAppsflyer(Context context, String appsFlyerKey) {
        // Asks AppsFlyer to hold launch reporting until a customer user id is supplied.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        // Only this app id gets a 15-second minimum gap between sessions; every other id keeps the
        // SDK default.
        if (BridgeJS.getAppID().equals("1003")){
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(15);
        }
        AppsFlyerLib.getInstance().init(appsFlyerKey, getAppsflyerConversionDataListener(), context);
        AviaPrivacySettingsHelper.applyDoNotSellSettings(context);
        // start comes after init and after the privacy settings, so both apply to the first
        // session.
        AppsFlyerLib.getInstance().start(context);
    }
    /**
     * 订阅 AppsFlyer 深度链接
     */
    private static void setUpAppsflyer() {
        // Called before start on both init paths, so a deep link resolved at launch is delivered
        // to the listener.
        AppsFlyerLib.getInstance().subscribeForDeepLink(getAppsflyerDeepLinkListener());
    }

    /**
     * Builds a new listener on each call; both init paths register one.
     */
    private static  AppsFlyerConversionListener getAppsflyerConversionDataListener(){
        AppsFlyerConversionListener conversionData = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionDataMap) {
                try {
                    JSONObject info = new JSONObject();
                    for (String attrName : conversionDataMap.keySet()){
                        Log.d(TAG, "onConversionDataSuccess attribute: " + attrName + " = " + conversionDataMap.get(attrName));
                        info.put(attrName,conversionDataMap.get(attrName));
                    }
                    Log.d(TAG, "to onConversionData--" + info);
                    // Only the first conversion payload is kept and uploaded; later callbacks
                    // leave BridgeJS.conversionInfo unchanged.
                    if (BridgeJS.conversionInfo == null) {
                        BridgeJS.conversionInfo = info;
                        BridgeJS.uploadConversionInfo(info);
                    }
                } catch (JSONException e) {
                    // A JSON failure is rethrown unchecked, whereas onAppOpenAttribution logs and
                    // goes on to the next key.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                // Each key is copied in its own try, so one failed put skips only that key. Unlike
                // conversion data, every callback overwrites attributionData and uploads it again.
                JSONObject info = new JSONObject();
                for (String attrName : attributionData.keySet()) {

                    try {
                        info.put(attrName,attributionData.get(attrName));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "open app attribute: " + attrName + " = " + attributionData.get(attrName));
                }
                BridgeJS.attributionData = info;
                BridgeJS.uploadAttribution(info);
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d(TAG, "error onAttributionFailure : " + s);
            }
        };
        return conversionData;
    }

    private static  DeepLinkListener getAppsflyerDeepLinkListener(){
        DeepLinkListener deepLinkListener = result -> {
            DeepLinkResult.Status dlStatus = result.getStatus();
            if (dlStatus.name() == "FOUND") {
                try {
                    DeepLink afdl = result.getDeepLink();
                    String deepLinkObj = afdl.toString();
                    // The click-event payload, not the DeepLink string, is what BridgeJS stores
                    // and uploads.
                    BridgeJS.deepLinkInfo = afdl.getClickEvent();
                    BridgeJS.uploadDeepLink(BridgeJS.deepLinkInfo);
                } catch (Exception e) {
                }
            } else if (dlStatus.name() == "NOT_FOUND") {
            } else {
                Enum dlError = result.getError();
                Log.d(TAG, "There was an error getting Deep Link data: " + dlError.toString());
            }
        };
        return deepLinkListener;
    }
}
