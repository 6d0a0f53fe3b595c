/*
 * Checks that the static forwarders in AdListenerEvents, AdInteractionEvents, AdRewardEvents and
 * AdViewEvents each call the listener method of the same name with the arguments they were given.
 * A single Recorder implements all four listener interfaces and appends one string per callback to
 * heard, so one list comparison checks which methods ran, in what order and with which arguments.
 * Each forwarder also receives an empty params map as its last argument. The test builds a real
 * View through Robolectric's application context so the view overload can report an id.
 */
package valvabex;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener;
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdRewardListener;
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdViewListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {
    /**
     * A fresh list per test instance, since JUnit builds a new test object for each test method.
     */
    private final List<String> heard = new ArrayList<>();
    private final Map<String, Object> params = Collections.emptyMap();

    /**
     * An inner class, so every callback can append to the enclosing test's heard list.
     */
    private class Recorder implements AdapterAdListener, AdapterAdInteractionListener, AdapterAdRewardListener, AdapterAdViewListener {
        public void onAdClicked() { heard.add("clicked"); }
        /**
         * Argument values are joined with single spaces, so the expected strings below show both
         * the method name and its exact arguments.
         */
        public void onAdLoadFailed(AdapterErrorType type, int code, String message) { heard.add("loadFailed " + type + " " + code + " " + message); }
        public void onAdLoadSuccess() { heard.add("loadSuccess"); }
        public void onAdOpened() { heard.add("opened"); }
        public void onAdShowFailed(int code, String message) { heard.add("showFailed " + code + " " + message); }
        public void onAdClosed() { heard.add("closed"); }
        public void onAdEnded() { heard.add("ended"); }
        public void onAdStarted() { heard.add("started"); }
        public void onAdVisible() { heard.add("visible"); }
        public void onAdRewarded() { heard.add("rewarded"); }
        public void onAdLeftApplication() { heard.add("leftApplication"); }
        /**
         * The view overload of onAdLoadSuccess records the view id and the layout width, so the
         * expected "viewLoaded 7 320" proves both arguments arrived unchanged.
         */
        public void onAdLoadSuccess(View view, FrameLayout.LayoutParams lp) { heard.add("viewLoaded " + view.getId() + " " + lp.width); }
        public void onAdScreenDismissed() { heard.add("dismissed"); }
        public void onAdScreenPresented() { heard.add("presented"); }
    }

    @Test
    public void eachForwarderReachesTheSameNamedListenerMethodWithItsArguments() {
        Recorder l = new Recorder();
        AdListenerEvents.notifyLoadFailed(l, AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 3, "x", params);
        AdListenerEvents.notifyShowFailed(l, 5, "y", params);
        AdListenerEvents.notifyClicked(l, params);
        AdInteractionEvents.notifyVisible(l, params);
        AdInteractionEvents.notifyClosed(l, params);
        AdRewardEvents.notifyRewarded(l, params);
        // A View needs a Context, which Robolectric's application supplies outside a device.
        View view = new View(RuntimeEnvironment.getApplication());
        view.setId(7);
        AdViewEvents.notifyLoadSuccess(l, view, new FrameLayout.LayoutParams(320, 50), params);
        AdViewEvents.notifyScreenPresented(l, params);
        // Eight forwarders are called, so only eight of the fourteen recorder methods fire; the
        // expected order mirrors the call order above.
        assertEquals(List.of("loadFailed ADAPTER_ERROR_TYPE_NO_FILL 3 x", "showFailed 5 y", "clicked", "visible", "closed",
                "rewarded", "viewLoaded 7 320", "presented"), heard);
    }
}
