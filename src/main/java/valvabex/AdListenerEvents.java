/*
 * Static helpers that forward ad load, click, open and show-failure events to an ironSource
 * AdapterAdListener, one listener callback per helper.
 */
package valvabex;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class AdListenerEvents {

    public static void notifyClicked(AdapterAdListener l, @NotNull Map eventParams) {
        l.onAdClicked();
    }

    public static void notifyLoadFailed(AdapterAdListener l,
                                 @NotNull AdapterErrorType errorType,
                                 int errorCode,
                                 String errorMessage,
                                 @NotNull Map eventParams) {
        // The error type, code and message reach the listener unchanged and in this order.
        l.onAdLoadFailed(errorType, errorCode, errorMessage);
    }

    public static void notifyLoadSuccess(AdapterAdListener l, @NotNull Map eventParams) {
        l.onAdLoadSuccess();
    }

    public static void notifyOpened(AdapterAdListener l, @NotNull Map eventParams) {
        l.onAdOpened();
    }

    public static void notifyShowFailed(AdapterAdListener l,
                                 int errorCode,
                                 String errorMessage,
                                 @NotNull Map eventParams) {
        // Show failures carry only a code and a message, with no error type.
        l.onAdShowFailed(errorCode, errorMessage);
    }
}
