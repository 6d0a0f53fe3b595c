// Stand-in for IronSource's ad adapter listener (ads SDK, not on Maven Central): called members only.
package com.ironsource.mediationsdk.adunit.adapter.internal.listener;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

public interface AdapterAdListener {
    void onAdClicked();

    void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage);

    void onAdLoadSuccess();

    void onAdOpened();

    void onAdShowFailed(int errorCode, String errorMessage);
}
