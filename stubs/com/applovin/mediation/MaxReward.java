// Stand-in for AppLovin MAX's reward (ads SDK, AAR only).
package com.applovin.mediation;

public interface MaxReward {
}
