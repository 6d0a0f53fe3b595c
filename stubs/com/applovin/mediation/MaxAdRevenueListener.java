// Stand-in for AppLovin MAX's revenue listener (ads SDK, AAR only).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
