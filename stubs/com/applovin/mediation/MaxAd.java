// Stand-in for AppLovin MAX's ad description (ads SDK, AAR only): called members only.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();

    String getNetworkPlacement();

    String getAdReviewCreativeId();
}
