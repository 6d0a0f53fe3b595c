/*
 * Checks the growth bridge that the game reaches through callNativeFunction, which takes a JSON
 * command and, in these tests, returns 1 when the command is handled and an empty string when it
 * is refused. Each test points the bundle manager at a local BundleServer, launches the game and
 * initializes with session 3, which later calls must match. The first test opens the preloaded
 * page while a newer bundle download is held back, then lets the download finish; the open page
 * keeps its view, and only after it closes is a hidden view rebuilt from the downloaded file. The
 * second test covers session checks, the launch sync, forwarding to the game and request–reply
 * pairing.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import co.fenrevel.mtp.bubble.officialweb.AppStart;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.ralrano.rn.BundleServer;
import com.ralrano.rn.growth.AviaGrowthManager;
import com.ralrano.rn.growth.GrowthModule;
import com.ralrano.rn.growth.GrowthRnActivity;
import com.ralrano.rn.growth.bundle.GrowthBundleManager;

import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AviaGrowthBridgeJSTest {
    private BundleServer server;

    @After
    public void tearDown() throws Exception {
        // releaseGrowth takes effect whatever session it is given (the second test releases with 4
        // while 3 is live), so 0 works here; it also removes the preloaded view.
        AviaGrowthBridgeJS.releaseGrowth(new JSONObject("{\"session\":0}"));
        shadowOf(Looper.getMainLooper()).idle();
        server.shutdown();
    }

    private AppActivity startGame(BundleServer server) throws Exception {
        this.server = server;
        // bundleHost is static and is set before launch, so the bundle check started by init asks
        // this server.
        GrowthBundleManager.bundleHost = server.host();
        AppActivity game = AppStart.launch();
        // Session 3 becomes the live session for the rest of the test.
        assertEquals("1", call("initAviaGrowthSDK", "{\"session\":3,\"appId\":\"a\",\"deviceId\":\"d\",\"env\":\"test\"}"));
        return game;
    }

    private static String call(String cmd, String param) throws Exception {
        // param is inserted as raw JSON text, so it must itself be a valid JSON value.
        return AviaGrowthBridgeJS.callNativeFunction("{\"cmd\":\"" + cmd + "\",\"param\":" + param + "}");
    }

    private static Map<?, ?> lastEvent(ReactContext context) {
        List<ReactContext.Event> events = context.getEmittedEvents();
        // Throws if nothing has been emitted, and fails the test if the newest event is not
        // onAviaGrowthMessage.
        ReactContext.Event event = events.get(events.size() - 1);
        assertEquals("onAviaGrowthMessage", event.name);
        return (Map<?, ?>) ((com.facebook.react.bridge.WritableMap) event.data).toHashMap().get("data");
    }

    @Test
    public void gameOpensThePreloadedPageAndADownloadedBundleRebuildsItAfterItCloses() throws Exception {
        BundleServer bundles = new BundleServer("growth", "9.0.0", "growth.android.bundle");
        // hold keeps the download waiting until release is counted down, so the page first opens
        // on the built-in asset bundle.
        bundles.hold = true;
        AppActivity game = startGame(bundles);
        // A second init with another session is refused; refreshTaskStatus succeeding with 3 shows
        // the live session is unchanged.
        assertEquals("", call("initAviaGrowthSDK", "{\"session\":5,\"deviceId\":\"d\"}"));
        assertEquals("1", call("refreshTaskStatus", "{\"session\":3}"));

        ReactRootView preview = AppStart.find(game.mFrameLayout, ReactRootView.class);
        assertEquals("AviaGrowth", preview.getJSModuleName());
        assertEquals(View.INVISIBLE, preview.getVisibility());
        assertEquals("assets://growth.android.bundle", preview.getReactInstanceManager().getSourceURL());

        assertEquals("1", call("openActivity", "{\"session\":3}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(GrowthRnActivity.class.getName(), open.getComponent().getClassName());
        // The page is started with source fixed, and _skipPause is set while it is up; it is
        // cleared again when the page is destroyed.
        assertEquals("fixed", open.getStringExtra("source"));
        assertTrue(Cocos2dxActivity._skipPause);
        ActivityController<GrowthRnActivity> page = Robolectric.buildActivity(GrowthRnActivity.class, open).setup();
        ViewGroup content = page.get().findViewById(android.R.id.content);
        assertSame(preview, content.getChildAt(0));
        assertEquals(View.VISIBLE, preview.getVisibility());

        // Lets the held download finish, polls until the file exists under hotupdate/growth/9.0.0,
        // then sleeps and drains the looper so that any view swap would already have happened.
        bundles.release.countDown();
        java.io.File downloaded = new java.io.File(game.getFilesDir(), "hotupdate/growth/9.0.0/growth.android.bundle");
        BundleServer.await(downloaded::isFile);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The open page keeps the view it was given; a newly downloaded bundle does not replace it
        // while the page is open.
        assertSame(preview, content.getChildAt(0));

        // Destroying the page clears _skipPause and rebuilds a hidden preview that loads from the
        // downloaded file.
        page.pause().stop().destroy();
        assertFalse(Cocos2dxActivity._skipPause);
        ReactRootView rebuilt = AppStart.find(game.mFrameLayout, ReactRootView.class);
        assertNotSame(preview, rebuilt);
        assertEquals(View.INVISIBLE, rebuilt.getVisibility());
        assertEquals(downloaded.getAbsolutePath(), rebuilt.getReactInstanceManager().getSourceURL());
    }

    @Test
    public void pageMessagesReachTheGameOnlyForTheLiveSession() throws Exception {
        BundleServer bundles = new BundleServer("growth", "9.0.0", "growth.android.bundle");
        // fail is set on the bundle server, so no downloaded bundle plays a part in this test.
        bundles.fail = true;
        AppActivity game = startGame(bundles);
        ReactContext context = AppStart.find(game.mFrameLayout, ReactRootView.class).getReactInstanceManager().getCurrentReactContext();
        GrowthModule module = context.getNativeModule(GrowthModule.class);

        // The session must equal 3 as a number: both 4 and the string 3 are refused with an empty
        // reply.
        assertEquals("", call("updateUserToken", "{\"session\":4,\"token\":\"t\"}"));
        assertEquals("", call("updateUserToken", "{\"session\":\"3\",\"token\":\"t\"}"));
        assertEquals("1", call("updateUserToken", "{\"session\":3,\"token\":\"t\"}"));
        assertEquals("UPDATE_USER_STATE", lastEvent(context).get("type"));

        // GROWTH_LAUNCH is answered with DATA_SYNC_APP_INFO, which carries the deviceId and appId
        // given at init.
        module.callAviaGrowthMessage("{\"data\":{\"type\":\"GROWTH_LAUNCH\"}}");
        Map<?, ?> sync = lastEvent(context);
        assertEquals("DATA_SYNC_APP_INFO", sync.get("type"));
        assertEquals("d", ((Map<?, ?>) sync.get("payload")).get("uniqueDeviceId"));
        assertEquals("a", ((Map<?, ?>) sync.get("payload")).get("appId"));

        int sent = Cocos2dxJavascriptJavaBridge.scripts.size();
        // Any other page message becomes exactly one script call to the game, which wraps the
        // message with cmd callAviaGrowthMessage and the live session.
        module.callAviaGrowthMessage("{\"data\":{\"type\":\"TASK_DONE\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent + 1, Cocos2dxJavascriptJavaBridge.scripts.size());
        assertEquals("window.AviaGrowthSDK && window.AviaGrowthSDK.acceptanceMessage({\"cmd\":\"callAviaGrowthMessage\","
                + "\"param\":{\"data\":{\"type\":\"TASK_DONE\"}},\"session\":3});", SentToGame.lastScript());

        // hasActivity is refused without a callbackId; with one, a HAS_ACTIVITY event carrying a
        // requestId is sent to the page.
        assertEquals("", call("hasActivity", "{\"session\":3}"));
        assertEquals("1", call("hasActivity", "{\"session\":3,\"callbackId\":\"c1\"}"));
        Map<?, ?> request = lastEvent(context);
        assertEquals("HAS_ACTIVITY", request.get("type"));
        // The reply repeats that requestId, and its payload is merged with the original callbackId
        // into a hasActivityResult call to the game.
        module.callAviaGrowthMessage("{\"data\":{\"type\":\"HAS_ACTIVITY_RESULT\",\"requestId\":\"" + request.get("requestId")
                + "\",\"payload\":{\"hasNewActivity\":true,\"abGroup\":\"B\",\"activityNum\":2}}}");
        shadowOf(Looper.getMainLooper()).idle();
        String script = SentToGame.lastScript();
        // Takes the JSON argument between the first opening and the last closing parenthesis of
        // the script.
        JSONObject reply = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        assertEquals("hasActivityResult", reply.getString("cmd"));
        assertEquals("{\"callbackId\":\"c1\",\"hasNewActivity\":true,\"abGroup\":\"B\",\"activityNum\":2}",
                reply.getJSONObject("param").toString());

        // After release, page messages no longer reach the game, and the preloaded view has been
        // removed from the game layout.
        assertEquals("1", call("releaseGrowth", "{\"session\":4}"));
        sent = Cocos2dxJavascriptJavaBridge.scripts.size();
        module.callAviaGrowthMessage("{\"data\":{\"type\":\"TASK_DONE\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, Cocos2dxJavascriptJavaBridge.scripts.size());
        assertEquals(null, AppStart.find(game.mFrameLayout, ReactRootView.class));
    }
}
