package com.fenrevel.onedata.android;

import static com.fenrevel.onedata.android.OneDataTestServer.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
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


/** The app's launcher activity starts OneData from the manifest's meta-data; the business calls' events then arrive. */
@RunWith(RobolectricTestRunner.class)
public class OneDataAppStartTest {
    private OneDataTestServer server;

    @After
    public void closeServer() {
        if (server != null) server.close();
    }

    @Test
    public void appActivityStartsOneDataAndEventsArrive() throws Exception {
        OneDataTestServer.setUpHost();
        server = new OneDataTestServer();
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("OneAnalyticsServerDomain", server.url());
        String appId = meta.getString("OneAnalyticsAppId");
        meta.remove("OneAnalyticsAppId");
        // An events table left by an older SDK, without the created-time column and holding a row of another token,
        // is brought up to date and stored to.
        app.getDatabasePath("oneData").getParentFile().mkdirs();
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("oneData"), null)) {
            old.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, clickdata TEXT NOT NULL, token TEXT NOT NULL DEFAULT '')");
            old.execSQL("INSERT INTO events (clickdata, token) VALUES ('{}', 'earlier')");
            old.setVersion(1);
        }
        OneAnalyticsSDK sdk = OneAnalyticsSDK.sharedInstance();

        // Without an app id the activity opens and nothing starts; a track made before the start is dropped.
        sdk.track("before_start", "platform_pay", "amp_pay", null, true);
        Robolectric.buildActivity(AppActivity.class).setup();
        Thread.sleep(1000);
        assertTrue(server.requests().isEmpty());
        assertFalse(ODConfigPrivate.getInstance().isStarted());

        // With it, the next launch starts the SDK; the device id set before the start is carried.
        OneAnalyticsSDK.setDeviceId("d1");
        meta.putString("OneAnalyticsAppId", appId);
        ActivityController<AppActivity> started = Robolectric.buildActivity(AppActivity.class).setup();
        OneDataTestServer.Request get = server.awaitRequest(OneDataTestServer.CFG, 10000);
        assertNotNull(get);
        assertTrue(get.query, get.query.contains("app_id=" + appId));
        assertNotNull(server.awaitEventTicking("first_open", 10000));
        assertNotNull(server.awaitEventTicking("device_enter", 10000));
        assertTrue(ODConfigPrivate.getInstance().isStarted());
        // Release mode (the manifest's OneAnalyticsMode 1): no live-debug ball on the activity.
        OneDataTestServer.tick(500);
        android.view.ViewGroup content = started.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof com.fenrevel.onedata.android.debug.ODLiveDebugFloatingBall);
        }

        // A tracked event in the payment callers' form (TrackHelper.kt:153), with the identity and properties set after the start.
        sdk.login("u1");
        OneAnalyticsSDK.setCommonProperties(new JSONObject().put("k", "v"));
        sdk.track("pay_x", "platform_pay", "amp_pay", new JSONObject().put("a", 1), true);
        JSONObject pay = server.awaitEventTicking("pay_x", 10000);
        assertNotNull(pay);
        assertTrue(server.requests(OneDataTestServer.REALTIME).stream().anyMatch(r -> r.body.contains("\"pay_x\"")));
        assertEquals("amp_pay", pay.getString("amp_flag"));
        assertEquals(1, pay.getJSONObject("attr").getInt("a"));
        JSONObject common = pay.getJSONObject("common_attr");
        assertEquals("d1", common.getString("device_id"));
        assertEquals("u1", common.getString("user_id"));
        assertEquals("v", common.getJSONObject("ext").getString("k"));
        // The device and technical presets.
        assertTrue(common.getJSONObject("tec").has("fps"));
        assertTrue(common.getJSONObject("tec").has("battery"));
        assertEquals("android", common.getJSONObject("device_info").getString("os"));
        assertEquals("null", common.getJSONObject("device_info").optString("gaid", "null"));

        // The batch form goes out on /behavior/batch once the 15 s wait has passed.
        sdk.track("pay_y", "platform_pay", "amp_pay", new JSONObject().put("a", 1), false);
        OneDataTestServer.tick(5000);
        assertTrue(server.events("pay_y").isEmpty());
        assertNotNull(awaitTicking(() -> server.requests(OneDataTestServer.BATCH).stream()
                .anyMatch(r -> r.body.contains("\"pay_y\"")) ? true : null, 200, 15000));

        // trackAmp refuses an empty ampFlag; logout clears the user.
        sdk.trackAmp("amp_empty", "platform_pay", "", null, true);
        sdk.logout();
        sdk.track("after_logout", "platform_pay", null, null, true);
        JSONObject after = server.awaitEventTicking("after_logout", 10000);
        assertNotNull(after);
        assertEquals("null", after.getJSONObject("common_attr").optString("user_id", "null"));
        assertTrue(server.events("amp_empty").isEmpty());
        assertTrue(server.events("before_start").isEmpty());
    }
}
