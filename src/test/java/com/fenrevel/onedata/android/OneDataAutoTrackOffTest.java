/*
 * Checks that calling enableAutoTrack(NONE) before the launcher activity starts the SDK stops the
 * automatic events, while an event the app tracks itself is still sent. The test points the
 * manifest's server domain at a local test server and switches tracking off first. It then treats
 * the config request as the sign that the SDK has started, tracks its own event, and checks that
 * none of the usual automatic events arrived.
 */
package com.fenrevel.onedata.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.fenrevel.onedata.android.autotrack.AutoTrackEvent;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** enableAutoTrack(NONE) before the app's start: no automatic events, while the app's own still arrive. */
@RunWith(RobolectricTestRunner.class)
public class OneDataAutoTrackOffTest {
    private OneDataTestServer server;

    @After
    public void closeServer() {
        if (server != null) server.close();
    }

    @Test
    public void noAutomaticEventsButOwnEventsArrive() throws Exception {
        OneDataTestServer.setUpHost();
        server = new OneDataTestServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("OneAnalyticsServerDomain", server.url());
        // Must run before the activity's setup, since that start call is what starts the SDK.
        OneAnalyticsSDK.enableAutoTrack(AutoTrackEvent.NONE);
        Robolectric.buildActivity(AppActivity.class).setup();
        assertNotNull(server.awaitRequest(OneDataTestServer.CFG, 10000));
        OneAnalyticsSDK.sharedInstance().trackImmediately("own_event", "platform_pay", null);
        assertNotNull(server.awaitEventTicking("own_event", 10000));
        // Advances the clock so that automatic events would have been sent by now; first_open,
        // device_enter and focus_in are the ones a normal start sends.
        OneDataTestServer.tick(2000);
        assertTrue(server.events("first_open").isEmpty());
        assertTrue(server.events("device_enter").isEmpty());
        assertTrue(server.events("focus_in").isEmpty());
    }
}
