/*
 * Keeps one boolean "do not sell" choice in MySharedPreferences and pushes it to four SDKs:
 * AppsFlyer partner sharing, AppLovin do-not-sell, Facebook data processing options and Firebase
 * ad-storage consent. setDoNotSellOptOut saves the choice and then reapplies it.
 * applyDoNotSellSettings reapplies whatever is stored. Each SDK call has its own try, so one
 * failing SDK is only logged and the others still run.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;
import java.util.Map;

/**
 * Native-only source of truth for "Do Not Share/Sell My Information" opt-out state.
 */
public class AviaPrivacySettingsHelper {

    public static final String DO_NOT_SELL_OPT_OUT_KEY = "DO_NOT_SELL_OPT_OUT";

    private static final String TAG = "AviaPrivacySettingsHelper";

    /**
     * A key that was never saved reads as Boolean.FALSE, meaning sharing stays allowed until
     * someone opts out.
     */
    public static boolean isDoNotSellOptOut(Context context) {
        Boolean v = (Boolean) MySharedPreferences.SharedPreferencesUtil.getInstance(context)
                .getData(DO_NOT_SELL_OPT_OUT_KEY, Boolean.FALSE);
        return v;
    }

    /**
     * The value is saved first, and the apply step re-reads it, so the SDKs always receive the
     * persisted value rather than the argument directly.
     */
    public static void setDoNotSellOptOut(Context context, boolean optOut) {
        MySharedPreferences.SharedPreferencesUtil.getInstance(context).saveData(DO_NOT_SELL_OPT_OUT_KEY, optOut);
        applyDoNotSellSettings(context);
    }

    /**
     * Applies the persisted opt-out choice to the analytics and ad SDKs.
     */
    public static void applyDoNotSellSettings(Context context) {
        boolean doNotSell = isDoNotSellOptOut(context);
        applyAppsFlyerDoNotSell(doNotSell);
        applyAppLovinDoNotSell(context, doNotSell);
        applyFacebookDoNotSell(doNotSell);
        applyFirebaseDoNotSell(context, doNotSell);
    }

    private static void applyAppsFlyerDoNotSell(boolean doNotSell) {
        try {
            if (doNotSell) {
                // "all" filters sharing with every partner. The no-argument call below passes no
                // partners, which lifts the filter when the user opts back in.
                AppsFlyerLib.getInstance().setSharingFilterForPartners("all");
            } else {
                AppsFlyerLib.getInstance().setSharingFilterForPartners();
            }
        } catch (Exception e) {
            Log.e(TAG, "applyAppsFlyerDoNotSell failed", e);
        }
    }

    private static void applyAppLovinDoNotSell(Context context, boolean doNotSell) {
        try {
            AppLovinPrivacySettings.setDoNotSell(doNotSell, context);
        } catch (Exception e) {
            Log.e(TAG, "applyAppLovinDoNotSell failed", e);
        }
    }

    /**
     * Facebook: enables Limited Data Use processing when opted out.
     */
    private static void applyFacebookDoNotSell(boolean doNotSell) {
        try {
            if (doNotSell) {
                FacebookSdk.setDataProcessingOptions(
                        new String[] {"LDU"}, 0, 0);
            } else {
                FacebookSdk.setDataProcessingOptions(new String[] {});
            }
        } catch (Exception e) {
            Log.e(TAG, "applyFacebookDoNotSell failed", e);
        }
    }

    private static void applyFirebaseDoNotSell(Context context, boolean doNotSell) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent =
                    new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            FirebaseAnalytics.ConsentStatus status =
                    doNotSell ? FirebaseAnalytics.ConsentStatus.DENIED : FirebaseAnalytics.ConsentStatus.GRANTED;
            // Only AD_STORAGE is put in the map, so setConsent leaves other consent types as they
            // were.
            consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
            firebaseAnalytics.setConsent(consent);
        } catch (Exception e) {
            Log.e(TAG, "applyFirebaseDoNotSell failed", e);
        }
    }
}
