// Stand-in for IronSource's ad interaction listener (ads SDK, not on Maven Central): called members only.
package com.ironsource.mediationsdk.adunit.adapter.internal.listener;

public interface AdapterAdInteractionListener {
    void onAdClosed();

    void onAdEnded();

    void onAdStarted();

    void onAdVisible();
}
