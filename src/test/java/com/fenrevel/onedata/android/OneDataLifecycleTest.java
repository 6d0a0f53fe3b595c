package com.fenrevel.onedata.android;

import static com.fenrevel.onedata.android.OneDataTestServer.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The process's start as Android runs it: the manifest's provider pre-initialises OneData, AppActivity's start call
 * starts it, and the activity's life cycle gives the automatic session events.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDataLifecycleTest {
    private OneDataTestServer server;

    @After
    public void closeServer() {
        if (server != null) server.close();
    }

    @Test
    public void providerPreInitsThenActivityLifeCycleIsTracked() throws Exception {
        OneDataTestServer.setUpHost();
        server = new OneDataTestServer();
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("OneAnalyticsServerDomain", server.url());

        // Switched off in the meta-data, the provider initialises nothing.
        meta.putBoolean("OneAnalyticsAutoInitEnabled", false);
        Robolectric.setupContentProvider(ODAutoInitializer.class);
        assertFalse(ODConfigPrivate.getInstance().isInitialized());

        // The provider pre-initialises without starting, and reports the launch.
        meta.putBoolean("OneAnalyticsAutoInitEnabled", true);
        Robolectric.setupContentProvider(ODAutoInitializer.class);
        assertTrue(ODConfigPrivate.getInstance().isInitialized());
        assertFalse(ODConfigPrivate.getInstance().isStarted());
        JSONObject launchStart = server.awaitEventTicking("app_launch_start", 10000);
        assertNotNull(launchStart);
        assertEquals("main_app", launchStart.getJSONObject("attr").getString("launch_source"));

        // The launcher activity ends the launch, and its start call starts the SDK without a second init.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(ODConfigPrivate.getInstance().isStarted());
        assertNotNull(server.awaitEventTicking("app_launch_end", 10000));
        assertNotNull(server.awaitEventTicking("first_open", 10000));
        assertEquals(1, server.requests(OneDataTestServer.CFG).size());

        // focus_in on the first start, a session once the window keeps focus for 1 s.
        assertNotNull(server.awaitEventTicking("focus_in", 10000));
        controller.windowFocusChanged(true);
        assertNotNull(server.awaitEventTicking("active_session_start", 10000));

        // focus_out goes straight to the realtime channel, with its duration, when the activity stops.
        int realtimeBefore = server.requests(OneDataTestServer.REALTIME).size();
        controller.pause().stop();
        OneDataTestServer.Request out = server.awaitRequest(r -> r.path.endsWith(OneDataTestServer.REALTIME)
                && r.body.contains("\"focus_out\""), 5000);
        assertNotNull("focus_out sent without waiting for the clock", out);
        assertTrue(server.requests(OneDataTestServer.REALTIME).indexOf(out) >= realtimeBefore);
        assertTrue(out.events().get(0).getJSONObject("attr").has("duration"));

        controller.destroy();
        assertNotNull(server.awaitEventTicking("kill_app", 10000));
    }
}
