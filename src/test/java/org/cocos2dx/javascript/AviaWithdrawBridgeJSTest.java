/*
 * Robolectric tests for the withdraw page, following the same scheme as the VIP tests but with
 * WithdrawModule and WithdrawRnHost. startGame aims WithdrawSdk at a local BundleServer, resets
 * the bridge's static init flag and initialises it with INIT. The tests cover page messages and
 * promise calls from JS, the prod config path chosen when env is absent, and the
 * preload-and-reload cycle. That cycle includes a failed update that keeps the installed bundle
 * and a refusal when app info is gone. tearDown releases and stops the server and clears
 * SdkConfig's debug flag, so singleton state does not leak between tests.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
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
import com.facebook.react.bridge.WritableMap;
import com.ralrano.rn.BundleServer;
import com.ralrano.rn.payment.RecordingPromise;
import com.ralrano.rn.withdraw.react.WithdrawModule;
import com.ralrano.rn.withdraw.react.WithdrawRnActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.hotupdate.HotUpdateManager;
import app.hotupdate.WithdrawRnHost;
import withdraw.sdk.SdkConfig;
import withdrawsdk.WithdrawSdk;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AviaWithdrawBridgeJSTest {
    /**
     * Full init: the appKey "key" and secret "sec" feed the security-token check, userId and token
     * feed the header and auth assertions, and the gps object becomes the "1.5,2" header.
     */
    private static final String INIT = "{\"env\":\"test\",\"projectName\":\"proj\",\"appId\":\"a1\",\"appKey\":\"key\","
            + "\"secret\":\"sec\",\"userInfo\":{\"userId\":\"u1\",\"token\":\"tk\",\"gps\":{\"longitude\":1.5,\"latitude\":2}}}";
    private BundleServer server;

    @After
    public void tearDown() throws Exception {
        server.release.countDown();
        server.awaitDownloadsDone();
        server.shutdown();
        // SdkConfig is a singleton, so its debug flag is cleared to stop a value set during one
        // test from carrying into the next.
        SdkConfig.getInstance().debug = false;
    }

    private AppActivity startGame() throws Exception {
        WithdrawSdk.bundleHost = server.host();
        AviaWithdrawBridgeJS.isInit = false;
        AppActivity game = AppStart.launch();
        AviaWithdrawBridgeJS.initAviaWithdrawSDK(new JSONObject(INIT));
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /**
     * String.valueOf turns a missing type into "null" rather than throwing, so a wrong event fails
     * the equality check with a readable value.
     */
    private static String type(ReactContext.Event event) {
        return String.valueOf(((Map<?, ?>) ((WritableMap) event.data).toHashMap().get("data")).get("type"));
    }

    @Test
    public void pageMessagesAndCallsFromJs() throws Exception {
        server = new BundleServer("withdraw", "9.0.0", "withdraw.android.bundle");
        server.fail = true;
        startGame();
        WithdrawModule module = WithdrawModule.get();
        ReactContext context = WithdrawRnHost.getInstance().getReactHost().getReactInstanceManager().getCurrentReactContext();
        assertSame(module, context.getNativeModule(WithdrawModule.class));

        int before = context.getEmittedEvents().size();
        // Unlike the VIP page, WITHDRAW_LAUNCH emits only DATA_SYNC_APP_INFO at once; AUTH_TOKEN
        // and OPEN_WITHDRAW_PAGE arrive after the main looper advances a second, so they are
        // posted with a delay.
        module.callAviaWithdrawMessage("{\"data\":{\"type\":\"WITHDRAW_LAUNCH\"}}");
        List<ReactContext.Event> events = context.getEmittedEvents();
        assertEquals(before + 1, events.size());
        assertEquals("onAviaWithdrawMessage", events.get(before).name);
        assertEquals("DATA_SYNC_APP_INFO", type(events.get(before)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        events = context.getEmittedEvents();
        assertEquals(before + 3, events.size());
        assertEquals("AUTH_TOKEN", type(events.get(before + 1)));
        assertEquals("OPEN_WITHDRAW_PAGE", type(events.get(before + 2)));

        // An eventName message reaches the game as a script with eventName as cmd and data as
        // param.
        module.callAviaWithdrawMessage("{\"eventName\":\"e\",\"data\":{\"type\":\"X\"}}");
        assertEquals("window.AviaWithdrawSDK?.acceptanceMessage({\"cmd\":\"e\",\"param\":{\"type\":\"X\"}});",
                SentToGame.lastScript());

        RecordingPromise headers = new RecordingPromise();
        // Header values come from the init data: security-token is appKey, ":" and the upper-case
        // MD5 of path + secret + security-data, which here is MD5("/wsec" + that header's
        // security-data), prefixed with "key:".
        module.getHttpHeader("/w", headers);
        JSONObject h = new JSONObject((String) headers.value);
        assertEquals("key:" + DeviceIDHelper.getMD5("/wsec" + h.getString("security-data"), true), h.getString("security-token"));
        assertEquals("withdraw", h.getString("sdkName"));
        assertEquals("u1", h.getString("userId"));
        assertEquals("proj", h.getString("source_flag"));
        // gps is longitude then latitude joined by a comma; the integer latitude 2 prints as "2",
        // giving "1.5,2".
        assertEquals("1.5,2", h.getString("gps"));
        RecordingPromise token = new RecordingPromise();
        module.getAuthToken(token);
        assertEquals("tk", new JSONObject((String) token.value).getJSONObject("payload").getString("token"));

        // With an empty appKey the header call rejects with E_AUTH_EMPTY, and with no user info
        // the token call rejects with GET_TOKEN_ERROR.
        SdkConfig.getInstance().setAppKey("");
        SdkConfig.getInstance().setUserInfo(null);
        RecordingPromise noKey = new RecordingPromise();
        module.getHttpHeader("/w", noKey);
        RecordingPromise noToken = new RecordingPromise();
        module.getAuthToken(noToken);
        assertEquals("E_AUTH_EMPTY", noKey.code);
        assertEquals("GET_TOKEN_ERROR", noToken.code);
    }

    @Test
    public void initWithoutEnvChecksTheProdConfig() throws Exception {
        server = new BundleServer("withdraw", "9.0.0", "withdraw.android.bundle");
        server.fail = true;
        WithdrawSdk.bundleHost = server.host();
        AviaWithdrawBridgeJS.isInit = false;
        AppStart.launch();
        // With no env in the init JSON the first request is for the prod config, where the test
        // env would ask under "/test/".
        AviaWithdrawBridgeJS.initAviaWithdrawSDK(new JSONObject("{\"projectName\":\"proj\",\"appId\":\"a1\"}"));
        // The test waits for any request, then requires that the first one was the config.
        BundleServer.await(() -> !server.paths.isEmpty());
        assertEquals("/withdraw_android/prod/proj_1.3.2_config.json", server.paths.get(0));
    }

    @Test
    public void pageShowsThePreloadedViewAndADownloadWaitsForThePageToClose() throws Exception {
        server = new BundleServer("withdraw", "9.0.0", "withdraw.android.bundle");
        // The download is held so the page can be opened on the preloaded view before the new
        // bundle lands.
        server.hold = true;
        AppActivity game = startGame();
        ReactRootView preview = AppStart.find(game.mFrameLayout, ReactRootView.class);
        assertEquals("AviaWithdraw", preview.getJSModuleName());
        assertEquals(View.INVISIBLE, preview.getVisibility());
        BundleServer.await(() -> server.paths.contains("/withdraw_android/test/proj_1.3.2_config.json"));

        AviaWithdrawBridgeJS.openAviaWithdrawApp(new JSONObject("{\"userId\":\"u1\",\"token\":\"tk\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(WithdrawRnActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<WithdrawRnActivity> page = Robolectric.buildActivity(WithdrawRnActivity.class, open).setup();
        assertSame(preview, ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(View.VISIBLE, preview.getVisibility());

        // Once released, the download finishes in the background, and the test polls until version
        // 9.0.0 is current.
        server.release.countDown();
        BundleServer.await(() -> HotUpdateManager.getInstance().getCurrentBundleInfo() != null
                && "9.0.0".equals(HotUpdateManager.getInstance().getCurrentBundleInfo().getVersion()));
        shadowOf(Looper.getMainLooper()).idle();
        // While the page is open it keeps the preloaded view even though a newer bundle is
        // installed.
        assertSame(preview, ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0));
        page.pause().stop().destroy();

        // Reopening after the destroy gives a new view, and the withdraw host now loads from the
        // downloaded bundle path.
        AviaWithdrawBridgeJS.openAviaWithdrawApp(new JSONObject("{\"userId\":\"u1\",\"token\":\"tk\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        WithdrawRnActivity again = Robolectric.buildActivity(WithdrawRnActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ReactRootView rebuilt = (ReactRootView) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        assertNotSame(preview, rebuilt);
        assertEquals(HotUpdateManager.getInstance().getCurrentBundleInfo().getBundlePath(),
                WithdrawRnHost.getInstance().getReactHost().getReactInstanceManager().getSourceURL());

        // A second server offering 9.1.0 fails its downloads; re-initialising against it must
        // leave the installed 9.0.0 in place.
        BundleServer broken = new BundleServer("withdraw", "9.1.0", "withdraw.android.bundle");
        broken.fail = true;
        WithdrawSdk.bundleHost = broken.host();
        AviaWithdrawBridgeJS.initAviaWithdrawSDK(new JSONObject(INIT));
        BundleServer.await(() -> !broken.paths.isEmpty());
        server.awaitDownloadsDone();
        broken.shutdown();
        assertEquals("9.0.0", HotUpdateManager.getInstance().getCurrentBundleInfo().getVersion());

        // With app info cleared, the page finishes right after creation and the game is sent a
        // WITHDRAW_ERROR_CODE message with code 1.
        SdkConfig.getInstance().setAppInfo(null);
        AviaWithdrawBridgeJS.openAviaWithdrawApp(new JSONObject("{\"userId\":\"u1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        WithdrawRnActivity refused = Robolectric.buildActivity(WithdrawRnActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertTrue(refused.isFinishing());
        String last = Cocos2dxJavascriptJavaBridge.scripts.get(Cocos2dxJavascriptJavaBridge.scripts.size() - 1);
        assertTrue(last, last.contains("\"type\":\"WITHDRAW_ERROR_CODE\"") && last.contains("\"code\":1"));
    }
}
