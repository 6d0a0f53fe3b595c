/*
 * Static helpers that forward banner-view events to an ironSource AdapterAdViewListener: left
 * application, load success, screen dismissed and screen presented.
 */
package valvabex;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdViewListener;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class AdViewEvents {

    public static void notifyLeftApplication(AdapterAdViewListener l, Map eventParams) {
        l.onAdLeftApplication();
    }

    public static void notifyLoadSuccess(AdapterAdViewListener l,
                                  @NotNull View view,
                                  @NotNull FrameLayout.LayoutParams layoutParams,
                                  Map eventParams) {
        // The loaded view and its FrameLayout params are handed to the listener as they are; both
        // must be non-null.
        l.onAdLoadSuccess(view, layoutParams);
    }

    public static void notifyScreenDismissed(AdapterAdViewListener l, Map eventParams) {
        l.onAdScreenDismissed();
    }

    public static void notifyScreenPresented(AdapterAdViewListener l, Map eventParams) {
        l.onAdScreenPresented();
    }
}
