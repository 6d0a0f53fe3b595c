/*
 * Drives one AppLovin MAX rewarded ad and reports its life cycle to the script layer through
 * appActivity.bridgeJS. init binds the ad to a unit id and registers this object as both its event
 * listener and its revenue listener. Every SDK callback sends a status through
 * "advertisingShownComplete" and/or a named tracking event through "advertisingEventTrack". The
 * scene stored by showAd is attached to these callbacks until the next showAd call. A failed load
 * is retried with a growing delay, and hiding or failing to display an ad starts the next load.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinHelper extends Activity implements MaxRewardedAdListener, MaxAdRevenueListener {

    /**
     * Created on the first getInstance call; every later call returns the same object, whatever
     * activity it passes.
     */
    private static AppLovinHelper mInstace;
    public MaxRewardedAd rewardedAd;
    public AppActivity appActivity = null;
    private String TAG = "AppLovinHelper";

    /**
     * Number of load failures since the last successful load; it sets the retry delay in
     * onAdLoadFailed.
     */
    private int retryAttempt;

    private String unitId = "";
    /**
     * Scene of the most recent showAd call, copied into status callbacks and into tracking events.
     */
    private String scene = "";

    // 广告状态回传
    private String AviaAdertisementStatus_Unknown = "Unknown";
    private String AviaAdertisementStatus_FailLoad = "FailLoad";
    private String AviaAdertisementStatus_DidLoad = "DidLoad";
    private String AviaAdertisementStatus_Ready = "Ready";
    private String AviaAdertisementStatus_Display = "Display";
    private String AviaAdertisementStatus_Click = "Click";
    private String AviaAdertisementStatus_Hide = "Hide";
    private String AviaAdertisementStatus_FailDisplay = "FailDisplay";
    private String AviaAdertisementStatus_StartRewardAD = "StartRewardAD";
    private String AviaAdertisementStatus_CompleteRewardAD = "CompleteRewardAD";
    private String AviaAdertisementStatus_DidRewardAD = "DidRewardAD";

    // 获取AppLovinHelper实例
    public static AppLovinHelper getInstance(AppActivity activity) {
        if (mInstace == null) {
            mInstace = new AppLovinHelper();
            mInstace.appActivity = activity;
        }
        return mInstace;
    }

    public void init(String unitId, boolean preload) {
        // Calling init again replaces rewardedAd, so later loads, shows and callbacks use the most
        // recent unit id.
        rewardedAd = MaxRewardedAd.getInstance(unitId);
        this.unitId = unitId;
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
        if (preload) {
            rewardedAd.loadAd();
        }
    }

    public void init(String unitId) {
        rewardedAd = MaxRewardedAd.getInstance(unitId);
        this.unitId = unitId;
        // 监听广告事件
        rewardedAd.setListener(this);
        // 监听广告收益
        rewardedAd.setRevenueListener(this);

        // Unlike the two-argument variant, this always starts loading.
        rewardedAd.loadAd();
    }

    /**
     * init must have been called first, because rewardedAd is null until then.
     */
    public void preLoadAd() throws JSONException {
        rewardedAd.loadAd();
        JSONObject params = new JSONObject();
        params.put("name", "app_ads_req");
        adEventTrack(params);
    }


    // 事件埋点
    public void adEventTrack(JSONObject params) throws JSONException {
        JSONObject newParams = params;
        // Every tracking event goes to the script side under the single callback name
        // "advertisingEventTrack"; the "name" field inside tells them apart.
        appActivity.bridgeJS.customerCallBack("advertisingEventTrack", newParams);
    }

    public void callBackWithStatus(String status) throws JSONException {
        JSONObject obj = new JSONObject();
        // Sends a payload such as {"status":"Ready","scene":"shop"}, using whatever scene is
        // stored at the time.
        obj.put("status", status);
        obj.put("scene", scene);
        appActivity.bridgeJS.customerCallBack("advertisingShownComplete", obj);
    }

    // 状态查询
    public String detectADStatus() {
        // Only "Ready" or "Unknown" is returned; load failures and other states are not reported
        // here.
        if (rewardedAd.isReady()) {
            return AviaAdertisementStatus_Ready;
        }
        return AviaAdertisementStatus_Unknown;
    }

    // 展示广告
    public void showAd(JSONObject adConfig) throws JSONException {
        String ad_scene = "";
        // The scene comes from "ad_scene", and from "scene" only when ad_scene is missing or
        // empty. {"scene":"shop"} gives "shop"; with neither key it is "".
        if (adConfig.has("ad_scene")) {
            ad_scene = adConfig.getString("ad_scene");
        }
        scene = ad_scene;
        if (scene == null || scene.isEmpty()) {
            if (adConfig.has("scene")) {
                scene = adConfig.getString("scene");
            }
        }

        if (rewardedAd.isReady()) {
            callBackWithStatus(AviaAdertisementStatus_Ready);
            // The scene is passed as the placement, and the whole config JSON is passed as custom
            // data.
            rewardedAd.showAd(scene, adConfig.toString());
        } else {
            // Not ready: the caller gets "Unknown" and no new load is started here.
            callBackWithStatus(AviaAdertisementStatus_Unknown);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DetectTouchUtils.activityOnTouch(this, "org.coco2dx", event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // Rewarded ad is ready to be shown.

        // Reset retry attempt
        retryAttempt = 0;

        // Reports a fill; no status callback is sent on load.
        JSONObject params = new JSONObject();
        try {
            params.put("name", "app_ads_fill");
            adEventTrack(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Rewarded ad failed to load
        // Retry with exponentially higher delays, up to a maximum delay of 64 seconds

        retryAttempt++;
        // The delay is 2^min(6, attempts) seconds: 2 s after the first failure, 4 s after the
        // second, and 64 s from the sixth failure on, until a load succeeds and the count resets.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // The no-argument Handler posts to the Looper of the thread that runs this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        // Rewarded ad failed to display; load the next ad.
        try {
            // The status is sent first; then a new load starts without a tracking event.
            callBackWithStatus(AviaAdertisementStatus_FailDisplay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        try {
            callBackWithStatus(AviaAdertisementStatus_Click);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject params = new JSONObject();
        try {
            String networkName = ad.getNetworkName();
            String networkPlacement = ad.getNetworkPlacement();
            String creativeIdentifier = ad.getAdReviewCreativeId();
            // Ad id, URL and type are read from BridgeJS's static fields at click time, not from
            // the MaxAd.
            String _adId = BridgeJS.adId;
            String _ad_url = BridgeJS.adURL;
            int _ad_type = BridgeJS.adType.ordinal();
            params.put("name", "app_ads_click");
            params.put("scene", scene);
            params.put("domainId", unitId);
            params.put("networkName", networkName);
            params.put("networkPlacement", networkPlacement);
            params.put("creativeIdentifier", creativeIdentifier);
            params.put("adid", _adId);
            params.put("adurl", _ad_url);
            params.put("adtype", _ad_type);
            adEventTrack(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        try {
            callBackWithStatus(AviaAdertisementStatus_Display);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject params = new JSONObject();
        try {
            String networkName = ad.getNetworkName();
            String networkPlacement = ad.getNetworkPlacement();
            String creativeIdentifier = ad.getAdReviewCreativeId();
            // The impression event carries network details only, without the adid, adurl and
            // adtype fields that click, hide and reward events add.
            params.put("name", "app_ads_imp");
            params.put("scene", scene);
            params.put("domainId", unitId);
            params.put("networkName", networkName);
            params.put("networkPlacement", networkPlacement);
            params.put("creativeIdentifier", creativeIdentifier);
            adEventTrack(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        try {
            // Rewarded ad is hidden. Pre-load the next ad
            preLoadAd();
            callBackWithStatus(AviaAdertisementStatus_Hide);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject params = new JSONObject();
        try {
            String networkName = ad.getNetworkName();
            String networkPlacement = ad.getNetworkPlacement();
            String creativeIdentifier = ad.getAdReviewCreativeId();
            String _adId = BridgeJS.adId;
            String _ad_url = BridgeJS.adURL;
            int _ad_type = BridgeJS.adType.ordinal();
            params.put("name", "app_ads_hide");
            params.put("scene", scene);
            params.put("domainId", unitId);
            params.put("networkName", networkName);
            params.put("networkPlacement", networkPlacement);
            params.put("creativeIdentifier", creativeIdentifier);
            params.put("adid", _adId);
            params.put("adurl", _ad_url);
            params.put("adtype", _ad_type);
            adEventTrack(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        try {
            // Rewarded ad was displayed and user should receive the reward
            callBackWithStatus(AviaAdertisementStatus_DidRewardAD);
        } catch (JSONException e) {
            // Unlike the other callbacks, a JSON error here is rethrown instead of only being
            // printed.
            throw new RuntimeException(e);
        }

        JSONObject params = new JSONObject();
        try {
            String networkName = ad.getNetworkName();
            String networkPlacement = ad.getNetworkPlacement();
            String creativeIdentifier = ad.getAdReviewCreativeId();
            String _adId = BridgeJS.adId;
            String _ad_url = BridgeJS.adURL;
            int _ad_type = BridgeJS.adType.ordinal();
            params.put("name", "app_ads_reward");
            params.put("scene", scene);
            params.put("domainId", unitId);
            params.put("networkName", networkName);
            params.put("networkPlacement", networkPlacement);
            params.put("creativeIdentifier", creativeIdentifier);
            params.put("adid", _adId);
            params.put("adurl", _ad_url);
            params.put("adtype", _ad_type);
            adEventTrack(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
    }
}
