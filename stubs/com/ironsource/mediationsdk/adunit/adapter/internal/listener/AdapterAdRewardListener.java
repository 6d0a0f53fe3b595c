// Stand-in for IronSource's reward listener (ads SDK, not on Maven Central): called members only.
package com.ironsource.mediationsdk.adunit.adapter.internal.listener;

public interface AdapterAdRewardListener {
    void onAdRewarded();
}
