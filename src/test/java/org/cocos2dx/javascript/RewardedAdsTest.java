/*
 * Runs one rewarded-ad scene from start to finish. The stored do-not-sell choice reaches the SDK
 * when the user id is set up. Registering a unit group loads its unit once. Showing a scene whose
 * ad is not ready reports status "Unknown", and the unit is loaded again after 2000 ms of looper
 * time. A loaded ad sends an app_ads_fill event, and a scene that was never registered sends no
 * completion.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdsTest {
    private static JSONObject scene(String name) throws Exception {
        return new JSONObject().put("scene", name);
    }

    @Test
    public void scenesMapToTheirUnitWhoseAdIsLoadedRetriedAndReported() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        AviaPrivacySettingsHelper.setDoNotSellOptOut(activity, true);
        // Resets the SDK flag so that the TRUE check after setup proves setupALSDKWithUserID
        // applied the stored opt-out.
        AppLovinPrivacySettings.doNotSell = null;

        AppLovinGroupHelper ads = AppLovinGroupHelper.getInstance(activity);
        ads.setupALSDKWithUserID("u");
        assertEquals(Boolean.TRUE, AppLovinPrivacySettings.doNotSell);
        assertEquals("u", AppLovinSdk.getInstance(activity).getSettings().getUserIdentifier());

        ads.initRewardAdWithUnitGroupInfo(new JSONArray("[{\"scene\":\"win\",\"triggerEvent\":\"AD_TRIGGER_IMMEDIATELY\",\"adUnitId\":\"u1\"}]"));
        MaxRewardedAd unit = MaxRewardedAd.getInstance("u1");
        // The group with AD_TRIGGER_IMMEDIATELY starts one load as soon as it is registered.
        assertEquals(1, unit.getLoadRequests());
        assertEquals("Unknown", ads.detectADStatus(scene("win|sendTime=5")));
        ads.showAdWithScene(scene("win"));
        shadowOf(Looper.getMainLooper()).idle();
        // Showing before the ad is ready still completes, reporting status "Unknown" for the
        // scene.
        assertEquals("{\"status\":\"Unknown\",\"scene\":\"win\"}", SentToGame.last("advertisingShownComplete"));

        // 1900 ms adds no load and 100 ms more starts the second, so the retry comes at 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(1, unit.getLoadRequests());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, unit.getLoadRequests());

        // The load is delivered through AppLovinHelper, not the group helper, and is still tracked
        // as app_ads_fill.
        AppLovinHelper.getInstance(activity).onAdLoaded(new MaxAd() {
            public String getNetworkName() { return "net"; }
            public String getNetworkPlacement() { return "place"; }
            public String getAdReviewCreativeId() { return "c1"; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"name\":\"app_ads_fill\"}", SentToGame.last("advertisingEventTrack"));
        // The unit is fetched by id with getInstance, so its ready flag is reset in finally to
        // keep it from carrying over if the check fails.
        unit.setReady(true);
        try {
            assertEquals("Ready", ads.detectADStatus(scene("win")));
        } finally {
            unit.setReady(false);
        }

        // "lose" was never registered: its status is "Unknown", and showing it adds no second
        // advertisingShownComplete.
        assertEquals("Unknown", ads.detectADStatus(scene("lose")));
        ads.showAdWithScene(scene("lose"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SentToGame.named("advertisingShownComplete").size());
    }
}
