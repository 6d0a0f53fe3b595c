/*
 * Robolectric tests that drive the VIP member page the way the game does. startGame points
 * VIPMemberSdk at a local BundleServer, clears the bridge's init flag, launches the game activity
 * and initialises through AviaVipMemberBridgeJS, then idles the main looper so posted work runs.
 * The first test follows the preloaded ReactRootView from the game's frame layout into
 * VIPMemberRnActivity, and checks that a downloaded bundle swaps it only after the page is
 * destroyed. The second feeds JSON into VIPMemberModule and checks the events emitted to React and
 * the scripts sent to the game. Each test must assign server before startGame, because tearDown
 * releases it, waits on it and shuts it down.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import co.fenrevel.mtp.bubble.officialweb.AppStart;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.ralrano.rn.BundleServer;
import com.ralrano.rn.vipmember.VIPMemberConfig;
import com.ralrano.rn.vipmember.VIPMemberModule;
import com.ralrano.rn.vipmember.VIPMemberRnActivity;
import com.ralrano.rn.vipmember.VIPMemberSdk;

import java.util.List;
import java.util.Map;

import app.selrilix.HotUpdateManager;
import app.selrilix.ReactNativeManager;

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
public class AviaVipMemberBridgeJSTest {
    /**
     * Assigned at the start of every test; tearDown dereferences it unconditionally, so a test
     * that left it null would fail there with a NullPointerException.
     */
    private BundleServer server;

    @After
    public void tearDown() throws Exception {
        // release is the latch that lets a download held by server.hold go on (the first test
        // counts it down itself), so it is counted down before the wait below and the wait cannot
        // hang on a held download.
        server.release.countDown();
        server.awaitDownloadsDone();
        server.shutdown();
    }

    private AppActivity startGame() throws Exception {
        // Set before initialising, because init is what sends the config request to this host (see
        // the path awaited in the first test).
        VIPMemberSdk.bundleHost = server.host();
        // The flag is static and survives between tests, so it is cleared to let
        // initAviaVipMemberSDK run its setup again in each test.
        AviaVipMemberBridgeJS.isInit = false;
        AppActivity game = AppStart.launch();
        AviaVipMemberBridgeJS.initAviaVipMemberSDK(new JSONObject("{\"env\":\"test\",\"projectName\":\"proj\",\"deviceId\":\"d1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /**
     * Unwraps an emitted event's payload: event.data is a WritableMap whose "data" entry holds the
     * message, so an event carrying {data:{type:"AUTH_TOKEN"}} yields the map {type=AUTH_TOKEN}.
     */
    static Map<?, ?> data(ReactContext.Event event) {
        return (Map<?, ?>) ((WritableMap) event.data).toHashMap().get("data");
    }

    @Test
    public void gameOpensThePreloadedPageAndADownloadedBundleReloadsItOnlyAfterItCloses() throws Exception {
        server = new BundleServer("vipmember", "9.0.0", "vipmember.android.bundle");
        // hold keeps the bundle download from finishing until release is counted down below, so
        // the new bundle arrives while the page is open.
        server.hold = true;
        AppActivity game = startGame();

        ReactRootView preview = AppStart.find(game.mFrameLayout, ReactRootView.class);
        assertEquals("AviaVIPMember", preview.getJSModuleName());
        assertEquals(View.INVISIBLE, preview.getVisibility());
        // The config request carries env "test" and projectName "proj" from the init JSON, which
        // proves init reached the server before the page is opened.
        BundleServer.await(() -> server.paths.contains("/vipmember_android/test/proj_1.3_config.json"));

        AviaVipMemberBridgeJS.openVipMemberPage(new JSONObject("{\"token\":\"t1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(VIPMemberRnActivity.class.getName(), open.getComponent().getClassName());
        // Opening the page sets Cocos2dxActivity._skipPause, and destroying the page must clear it
        // again (checked after the destroy below).
        assertTrue(Cocos2dxActivity._skipPause);
        // A second open with the same token while the first is pending starts no second activity.
        AviaVipMemberBridgeJS.openVipMemberPage(new JSONObject("{\"token\":\"t1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());

        // The page is built from the exact intent the game sent, as Android would start it.
        ActivityController<VIPMemberRnActivity> page = Robolectric.buildActivity(VIPMemberRnActivity.class, open).setup();
        ViewGroup content = page.get().findViewById(android.R.id.content);
        // The page reuses the same preloaded view instance rather than creating one; the view
        // becomes visible and is taken out of the game's layout.
        assertSame(preview, content.getChildAt(0));
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNull(AppStart.find(game.mFrameLayout, ReactRootView.class));

        server.release.countDown();
        // The download completes off the main thread, so the test polls until HotUpdateManager
        // reports version 9.0.0 as current.
        BundleServer.await(() -> HotUpdateManager.getInstance().getCurrentBundle() != null
                && "9.0.0".equals(HotUpdateManager.getInstance().getCurrentBundle().getVersion()));
        shadowOf(Looper.getMainLooper()).idle();
        // Even with the new bundle installed, the open page keeps the old view, so the reload is
        // deferred while the page is shown.
        assertSame(preview, content.getChildAt(0));

        // Destroying the page triggers the deferred reload: a new invisible view is put back in
        // the game's layout and the React host loads from the downloaded bundle path.
        page.pause().stop().destroy();
        assertFalse(Cocos2dxActivity._skipPause);
        ReactRootView rebuilt = AppStart.find(game.mFrameLayout, ReactRootView.class);
        assertNotSame(preview, rebuilt);
        assertEquals(View.INVISIBLE, rebuilt.getVisibility());
        assertEquals(HotUpdateManager.getInstance().getCurrentBundle().getBundlePath(),
                ReactNativeManager.getInstance().getHost().getReactInstanceManager().getSourceURL());
    }

    @Test
    public void pageMessagesFromJsReachTheGameAndThePage() throws Exception {
        server = new BundleServer("vipmember", "9.0.0", "vipmember.android.bundle");
        // The server is set to fail, so this test does not depend on a bundle download; it
        // exercises only messaging.
        server.fail = true;
        AppActivity game = startGame();
        // The token is set before the launch message because the AUTH_TOKEN event answering
        // VIPMEMBER_LAUNCH carries it (checked as "t2" below).
        VIPMemberSdk.getInstance().updateAuth(new JSONObject("{\"token\":\"t2\"}"));
        VIPMemberModule module = VIPMemberModule.get();
        ReactContext context = ReactNativeManager.getInstance().getHost().getReactInstanceManager().getCurrentReactContext();
        assertSame(module, context.getNativeModule(VIPMemberModule.class));

        // Only events emitted after this count are examined, because the preload may already have
        // emitted some.
        int before = context.getEmittedEvents().size();
        module.callAviaVIPMemberMessage("{\"data\":{\"type\":\"VIPMEMBER_LAUNCH\"}}");
        List<ReactContext.Event> events = context.getEmittedEvents().subList(before, context.getEmittedEvents().size());
        // VIPMEMBER_LAUNCH is answered synchronously with exactly two events, app info first and
        // the auth token second.
        assertEquals(2, events.size());
        assertEquals("onAviaVIPMemberMessage", events.get(0).name);
        assertEquals("DATA_SYNC_APP_INFO", data(events.get(0)).get("type"));
        assertEquals("AUTH_TOKEN", data(events.get(1)).get("type"));
        assertEquals("t2", ((Map<?, ?>) data(events.get(1)).get("payload")).get("token"));

        // A message carrying eventName is forwarded to the game as a script: eventName becomes cmd
        // and data becomes param.
        module.callAviaVIPMemberMessage("{\"eventName\":\"e\",\"data\":{\"type\":\"X\"}}");
        String last = SentToGame.lastScript();
        assertEquals("window.AviaVipMemberSDK?.acceptanceMessage({\"cmd\":\"e\",\"param\":{\"type\":\"X\"}});", last);

        JSONObject payload = VIPMemberConfig.getInstance().getInitPayload();
        // Without an init payload the page finishes as soon as it is created and the preview stays
        // in the game's layout; the payload is put back afterwards so the next page can open.
        VIPMemberConfig.getInstance().setInitPayload(null);
        ActivityController<VIPMemberRnActivity> empty = Robolectric.buildActivity(VIPMemberRnActivity.class).setup();
        assertTrue(empty.get().isFinishing());
        assertTrue(AppStart.find(game.mFrameLayout, ReactRootView.class) != null);
        empty.destroy();
        VIPMemberConfig.getInstance().setInitPayload(payload);

        VIPMemberRnActivity page = Robolectric.buildActivity(VIPMemberRnActivity.class).setup().get();
        // The color sits beside data, not inside it; "#112233" becomes the opaque ARGB value
        // 0xFF112233 on the window background.
        module.callAviaVIPMemberMessage("{\"data\":{\"type\":\"SET_BACKGROUND_COLOR\"},\"color\":\"#112233\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF112233, ((ColorDrawable) page.getWindow().getDecorView().getBackground()).getColor());
        // CLOSE_VIPMEMBER_PAGE finishes the page once the main looper has run the posted close.
        module.callAviaVIPMemberMessage("{\"data\":{\"type\":\"CLOSE_VIPMEMBER_PAGE\",\"payload\":\"slide\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
