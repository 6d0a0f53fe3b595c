// Stand-in for AppLovin MAX's rewarded ad (ads SDK, AAR only). There is no fill: every load answers
// onAdLoadFailed on the main looper and no ad is ever ready or shown, unless a test's own call marks
// the ad ready.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;
    private int loadRequests;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        loadRequests++;
        if (ready) {
            return;
        }
        final MaxError noFill = new MaxError() {
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, noFill);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(String placement, String customData) {
    }

    /** How many loads were asked for. */
    public int getLoadRequests() {
        return loadRequests;
    }

    /** Only a test's own call makes an ad ready. */
    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
