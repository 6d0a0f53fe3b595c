/*
 * Static helpers that turn each call into the matching no-argument callback on an ironSource
 * adapter interaction listener: closed, ended, started or visible.
 */
package valvabex;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class AdInteractionEvents {

    public static void notifyClosed(AdapterAdInteractionListener l, @NotNull Map eventParams) {
        // A null listener throws NullPointerException here.
        l.onAdClosed();
    }

    public static void notifyEnded(AdapterAdInteractionListener l, @NotNull Map eventParams) {
        l.onAdEnded();
    }

    public static void notifyStarted(AdapterAdInteractionListener l, @NotNull Map eventParams) {
        l.onAdStarted();
    }

    public static void notifyVisible(AdapterAdInteractionListener l, @NotNull Map eventParams) {
        l.onAdVisible();
    }
}
