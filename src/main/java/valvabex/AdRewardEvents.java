/*
 * Forwards a reward event to the listener's onAdRewarded.
 */
package valvabex;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdRewardListener;

import java.util.Map;

public final class AdRewardEvents {

    public static void notifyRewarded(AdapterAdRewardListener l, Map eventParams) {
        l.onAdRewarded();
    }
}
