/*
 * Routes rewarded-ad requests from the game's script layer to one ad unit per group of scenes.
 * initRewardAdWithUnitGroupInfo records which scenes belong to which ad unit id and gets an
 * AppLovinHelper ready for each unit. detectADStatus, showAdWithScene and tryLoadAd strip any
 * send-time suffix from the scene, find the unit that lists it, and forward to that unit's helper.
 * setupALSDK starts the AppLovin SDK once. When the SDK is ready, its callback replays the last
 * stored unit list, because unit setup is skipped until then.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.view.MotionEvent;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinGroupHelper extends Activity {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AppLovinGroupHelper mInstace;

    /**
     * Set only by the first getInstance call, so an activity passed to a later call is ignored.
     */
    private static AppActivity appActivity;

    /**
     * Maps an ad unit id to the scene names routed to it, in the order they were first registered;
     * scenes are looked up here to find a unit.
     */
    private Map<String, ArrayList> adGroupDictionary;

    /**
     * Uses the same ad unit ids as adGroupDictionary and holds the helper that loads and shows
     * that unit's rewarded ad.
     */
    private Map<String, AppLovinHelper> adGroupMap;

    /**
     * Stops setupALSDK from running twice; configurationReady is set only by the SDK
     * initialization callback.
     */
    private boolean inited = false;
    private boolean configurationReady = false;

    private String TAG = "AppLovinGroupHelper";

    /**
     * Last non-empty unit list passed in, kept so it can be replayed once the SDK finishes
     * initializing.
     */
    private JSONArray adListJson;
    private String userid = "";
    private String scene = "";

    // 广告状态回传
    private String AviaAdertisementStatus_Unknown= "Unknown";
    private String AviaAdertisementStatus_FailLoad= "FailLoad";
    private String AviaAdertisementStatus_DidLoad= "DidLoad";
    private String AviaAdertisementStatus_Ready= "Ready";
    private String AviaAdertisementStatus_Display= "Display";
    private String AviaAdertisementStatus_Click= "Click";
    private String AviaAdertisementStatus_Hide= "Hide";
    private String AviaAdertisementStatus_FailDisplay= "FailDisplay";
    private String AviaAdertisementStatus_StartRewardAD= "StartRewardAD";
    private String AviaAdertisementStatus_CompleteRewardAD= "CompleteRewardAD";

    // 获取AppLovinGroupHelper实例
    public static AppLovinGroupHelper getInstance(AppActivity activity) {
        if (mInstace == null) {
            mInstace = new AppLovinGroupHelper();
            appActivity = activity;
            mInstace.adGroupMap = new HashMap<>();
            mInstace.adGroupDictionary = new HashMap<>();
            mInstace.inited = false;
        }
        return mInstace;
    }

    // 状态查询
    public String detectADStatus(JSONObject adInstanceInfo) throws JSONException {
        String scene = adInstanceInfo.getString("scene");
        this.scene = scene;

        String _scene = scene;
        // Drops a trailing send-time tag, so "level_end|sendTime=123" matches the registered
        // "level_end"; a tag at index 0 is left in place.
        if (_scene.contains("|sendTime=")) {
            int sendTimeIndex = _scene.indexOf("|sendTime=");
            if (sendTimeIndex > 0) {
                _scene = _scene.substring(0, sendTimeIndex);
            }
        }

        String groupKey = "";
        // Takes the first unit whose list holds the scene, in HashMap order. If no unit has it,
        // the key stays "" and the lookup below usually finds no helper.
        for (String key : adGroupDictionary.keySet()) {
            ArrayList scenes = adGroupDictionary.get(key);
            if (scenes.contains(_scene)) {
                groupKey = key;
                break;
            }
        }

        AppLovinHelper appLovinHelper = adGroupMap.get(groupKey);
        if (appLovinHelper != null) {
            return appLovinHelper.detectADStatus();
        } else {
            return AviaAdertisementStatus_Unknown;
        }
    }

    public void setupALSDK() {
        // Set before initialization completes, so a second call made while the SDK is still
        // starting does not start it again.
        inited = true;
        AviaPrivacySettingsHelper.applyDoNotSellSettings(appActivity);
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY").setMediationProvider("max").build();
        AppLovinSdk.getInstance(appActivity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Must be set before the replay, or initRewardAdWithUnitGroupInfo would just store
                // the list and return.
                mInstace.configurationReady = true;
                try {
                    if (mInstace.adListJson != null) {
                        mInstace.initRewardAdWithUnitGroupInfo(mInstace.adListJson);
                    }
                } catch (JSONException e) {
                    // The listener cannot throw a checked exception, so a malformed stored list
                    // surfaces here as an unchecked failure.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public void setupALSDKWithUserID(String userID) {
        this.userid = userID;
        if (!inited) {
            this.setupALSDK();
        }
        // Applied on every call, so a later call changes the user id even after the SDK has been
        // started.
        AppLovinSdk.getInstance(appActivity).getSettings().setUserIdentifier(this.userid);
    }

    public void initRewardAdWithUnitGroupInfo(JSONArray adScenes) throws JSONException {
        if (adScenes == null || adScenes.length() == 0) {
            return;
        }
        this.adListJson = adScenes;
        // Before the SDK is ready the list is only stored; onSdkInitialized calls this method
        // again with it.
        if (!mInstace.configurationReady) {
            return;
        }
        for (int i = 0; i < adScenes.length(); i++) {
            JSONObject adInstanceInfo = adScenes.getJSONObject(i);
            String scene = adInstanceInfo.getString("scene");
            String triggerEvent = adInstanceInfo.getString("triggerEvent");
            String adUnitId = adInstanceInfo.getString("adUnitId");
            ArrayList adScenesArray = this.adGroupDictionary.get(adUnitId);

            // New unit: its helper preloads right away only when triggerEvent is
            // "AD_TRIGGER_IMMEDIATELY".
            if (adScenesArray == null) {
                // 如果 adUnitId 不存在，创建新的 ArrayList
                adScenesArray = new ArrayList<>();
                adScenesArray.add(scene);
                this.adGroupDictionary.put(adUnitId, adScenesArray);
                // AppLovinHelper.getInstance returns one shared helper, so init points that shared
                // object at this unit's rewarded ad.
                AppLovinHelper appLovinHelper = AppLovinHelper.getInstance(appActivity);
                appLovinHelper.init(adUnitId, triggerEvent.equals("AD_TRIGGER_IMMEDIATELY"));
                this.adGroupMap.put(adUnitId, appLovinHelper);
            } else {
                // 如果 adUnitId 已存在，检查是否包含 scene
                if (!adScenesArray.contains(scene)) {
                    // 如果 scene 不存在，添加到数组中
                    adScenesArray.add(scene);
                    this.adGroupDictionary.put(adUnitId, adScenesArray);
                }
                // Known unit, for example when the list is replayed: preLoadAd also sends an
                // "app_ads_req" tracking event, which a first-time init with preload does not.
                AppLovinHelper appLovinHelper = this.adGroupMap.get(adUnitId);
                if (appLovinHelper != null) {
                    if (triggerEvent.equals("AD_TRIGGER_IMMEDIATELY")) {
                        appLovinHelper.preLoadAd();
                    }
                }
            }
        }
    }

    public void showAdWithScene(JSONObject adInstanceInfo) throws JSONException {
        // 获取 adInstanceInfo 中的 scene 字段
        String scene = adInstanceInfo.getString("scene");
        // 将获取到的 scene 存到成员变量中，以便之后其他地方使用
        this.scene = scene;
        // Same suffix stripping and scene lookup as detectADStatus.
        String _scene = scene;
        if (_scene.contains("|sendTime=")) {
            int sendTimeIndex = _scene.indexOf("|sendTime=");
            if (sendTimeIndex > 0) {
                _scene = _scene.substring(0, sendTimeIndex);
            }
        }

        String groupKey = "";
        for (String key : adGroupDictionary.keySet()) {
            ArrayList scenes = adGroupDictionary.get(key);
            if (scenes.contains(_scene)) {
                groupKey = key;
                break;
            }
        }

        // If no unit lists the scene, nothing is shown and no status callback is sent.
        AppLovinHelper appLovinHelper = adGroupMap.get(groupKey);
        if (appLovinHelper != null) {
            appLovinHelper.showAd(adInstanceInfo);
        }
    }

    public void tryLoadAd(JSONObject adInstanceInfo) throws JSONException {
        // 获取 adInstanceInfo 中的 scene 字段
        String scene = adInstanceInfo.getString("scene");
        // 将获取到的 scene 存到成员变量中，以便之后其他地方使用
        this.scene = scene;
        String _scene = scene;
        if (_scene.contains("|sendTime=")) {
            int sendTimeIndex = _scene.indexOf("|sendTime=");
            if (sendTimeIndex > 0) {
                _scene = _scene.substring(0, sendTimeIndex);
            }
        }

        String groupKey = "";
        for (String key : adGroupDictionary.keySet()) {
            ArrayList scenes = adGroupDictionary.get(key);
            if (scenes.contains(_scene)) {
                groupKey = key;
                break;
            }
        }

        // If no unit matches, this does nothing; otherwise it loads and sends a request tracking
        // event.
        AppLovinHelper appLovinHelper = adGroupMap.get(groupKey);
        if (appLovinHelper != null) {
            appLovinHelper.preLoadAd();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports each touch to SafeDK's touch detection before normal dispatch continues.
        DetectTouchUtils.activityOnTouch(this, "org.coco2dx", event);
        return super.dispatchTouchEvent(event);
    }
}
