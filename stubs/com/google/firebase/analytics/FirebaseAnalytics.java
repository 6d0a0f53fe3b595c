// Stand-in for Firebase Analytics (AAR only): sends nothing; keeps the consent it is given.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/**
 * Unlike Firebase, ConsentType here offers only AD_STORAGE, and the consent given stays readable
 * in a public map.
 */
public class FirebaseAnalytics {
    public enum ConsentType {
        AD_STORAGE
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    private static FirebaseAnalytics instance = null;

    public final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }
}
