// Stand-in for AppLovin's privacy settings (ads SDK, AAR only): keeps the "do not sell" flag it is given.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static Boolean doNotSell = null;

    public static void setDoNotSell(boolean doNotSell, Context context) {
        AppLovinPrivacySettings.doNotSell = doNotSell;
    }
}
