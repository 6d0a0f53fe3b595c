/*
 * Checks that the do-not-sell choice is stored in shared preferences and pushed to each SDK
 * setting the helper drives: the AppsFlyer sharing filter, the AppLovin do-not-sell flag, the
 * Facebook data processing options and the Firebase ad-storage consent, both when opting out and
 * when opting back in.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import co.fenrevel.mtp.bubble.officialweb.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AviaPrivacySettingsHelperTest {
    @Test
    public void optOutIsKeptAndPushedToEverySdk() throws Exception {
        AppActivity activity = AppStart.launch();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);

        // Opting out stores true under DO_NOT_SELL_OPT_OUT_KEY, sets the sharing filter to all and
        // the Facebook option to LDU, and denies ad storage.
        AviaPrivacySettingsHelper.setDoNotSellOptOut(activity, true);
        assertTrue(AviaPrivacySettingsHelper.isDoNotSellOptOut(activity));
        assertEquals(Boolean.TRUE, MySharedPreferences.SharedPreferencesUtil.getInstance(activity).getData(AviaPrivacySettingsHelper.DO_NOT_SELL_OPT_OUT_KEY, false));
        assertArrayEquals(new String[] {"all"}, AppsFlyerLib.getInstance().sharingFilter);
        assertEquals(Boolean.TRUE, AppLovinPrivacySettings.doNotSell);
        assertArrayEquals(new String[] {"LDU"}, FacebookSdk.dataProcessingOptions);
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, firebase.consent.get(FirebaseAnalytics.ConsentType.AD_STORAGE));

        // Opting back in sets the filter and the options to empty arrays, not null, and grants ad
        // storage.
        AviaPrivacySettingsHelper.setDoNotSellOptOut(activity, false);
        assertFalse(AviaPrivacySettingsHelper.isDoNotSellOptOut(activity));
        assertArrayEquals(new String[0], AppsFlyerLib.getInstance().sharingFilter);
        assertEquals(Boolean.FALSE, AppLovinPrivacySettings.doNotSell);
        assertArrayEquals(new String[0], FacebookSdk.dataProcessingOptions);
        assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, firebase.consent.get(FirebaseAnalytics.ConsentType.AD_STORAGE));
    }
}
