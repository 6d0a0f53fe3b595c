/*
 * Checks the payment bridge between the game's scripts and the payment SDK: parsing and
 * configuring in start, turning errors into throwError callbacks, and relaying delegate callbacks
 * to the game under AviaPaymentCallBack. Each test starts from freshGame, which clears the
 * bridge's static state, points the config host at a MockWebServer that answers its first four
 * requests with 404, and clears the recorded scripts. After each test, settle waits for the bundle
 * check begun by start to finish before the server shuts down. rootViews counts the React root
 * views in the game layout and fails the test if any of them is visible.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.facebook.react.ReactRootView;
import com.ralrano.rn.payment.api.AviaPaymentManager;
import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment;
import com.ralrano.rn.payment.api.model.AviaException;
import com.ralrano.rn.payment.api.model.AviaPaymentInfo;
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct;
import com.ralrano.rn.payment.helper.GameConfigHelper;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AviaPaymentProtocolJSBTest {
    static final String CALLBACK = "AviaPaymentCallBack";
    static final String CONFIG = "{\"appID\":\"app1\",\"userToken\":\"tok\",\"accessKey\":\"ak\",\"secretKey\":\"sk\",\"paymentMode\":\"1\"}";

    private AppActivity activity;
    private MockWebServer server;

    /** A fresh game: no payment bridge object, nothing preloaded, the SDK not started, its config host on 127.0.0.1. */
    static MockWebServer freshGame() throws Exception {
        // These fields are static and outlive a test, so each one is reset here.
        AviaPaymentProtocolJSB._instance = null;
        AviaPaymentProtocolJSB.isInit = false;
        AviaPaymentManager.INSTANCE.setInit(false);
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setResponseCode(404));
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The config host includes the path prefix, so the SDK's config requests go to this server
        // below that path.
        AviaPaymentManager.configHost = server.url("/app-sdk/amp/").toString();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        return server;
    }

    /** Lets the bundle check that start began finish here, so the next test's start begins its own. */
    public static void settle() throws Exception {
        // isBundleLoading is private, so it is read by reflection; await polls until it turns
        // false.
        java.lang.reflect.Field loading = com.ralrano.rn.payment.hotfix.BundleManager.class.getDeclaredField("isBundleLoading");
        loading.setAccessible(true);
        com.ralrano.rn.BundleServer.await(() -> {
            try {
                return !loading.getBoolean(com.ralrano.rn.payment.hotfix.BundleManager.getInstance());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Before
    public void launch() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        server = freshGame();
    }

    @After
    public void stop() throws Exception {
        settle();
        server.shutdown();
    }

    private int rootViews() {
        int n = 0;
        for (int i = 0; i < activity.mFrameLayout.getChildCount(); i++) {
            if (activity.mFrameLayout.getChildAt(i) instanceof ReactRootView) {
                n++;
                // A visible root view fails the test.
                assertEquals(View.INVISIBLE, activity.mFrameLayout.getChildAt(i).getVisibility());
            }
        }
        return n;
    }

    @Test
    public void startConfiguresTheSdkAndPreloadsOneHiddenPage() throws Exception {
        AviaPaymentProtocolJSB.start(CONFIG);
        // A second start with the same config preloads no second page: only one root view, and no
        // callback is sent.
        AviaPaymentProtocolJSB.start(CONFIG);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AviaPaymentManager.INSTANCE.isInit());
        // A paymentMode of 1 selects the sandbox environment.
        assertEquals(AviaPaymentEnvironment.AviaPaymentEnvironmentSandbox, GameConfigHelper.INSTANCE.getPaymentMode());
        // The bridge singleton is registered as the SDK's delegate.
        assertSame(AviaPaymentProtocolJSB.getInstance(), AviaPaymentManager.INSTANCE.getDelegate());
        assertEquals(1, rootViews());
        assertEquals(0, SentToGame.named(CALLBACK).size());

        AviaPaymentProtocolJSB.setDeviceID("d1");
        assertEquals("d1", GameConfigHelper.INSTANCE.getGameConfig().getDeviceId());
    }

    @Test
    public void badInputReachesTheGameAsThrowError() throws Exception {
        // An unparsable config gives a throwError with a non-empty reason.
        AviaPaymentProtocolJSB.start("bad");
        JSONObject first = SentToGame.await(CALLBACK, 1);
        assertEquals("throwError", first.getString("cmd"));
        assertTrue(first.getJSONObject("data").getString("reason").length() > 0);

        // A config without accessKey gives the required-fields reason.
        AviaPaymentProtocolJSB.start("{\"appID\":\"app1\",\"userToken\":\"tok\"}");
        assertEquals("appID, accessKey, userToken and delegate are required",
                SentToGame.await(CALLBACK, 2).getJSONObject("data").getString("reason"));

        AviaPaymentProtocolJSB.presentPayment("{not json", "{}");
        assertEquals("throwError", SentToGame.await(CALLBACK, 3).getString("cmd"));

        // Of these two calls with action type 99, only one sends a callback, as the count is still
        // 4 after the looper drains.
        AviaPaymentProtocolJSB.forterTrack(99);
        AviaPaymentProtocolJSB.forterTrack(99, "a");
        assertEquals("actionType is invalid. value is =99", SentToGame.await(CALLBACK, 4).getJSONObject("data").getString("reason"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, SentToGame.named(CALLBACK).size());

        // A null throwable is reported with the reason unknown.
        AviaPaymentProtocolJSB.getInstance().throwToJS(null);
        assertEquals("unknown", SentToGame.await(CALLBACK, 5).getJSONObject("data").getString("reason"));
    }

    @Test
    public void delegateCallbacksReachTheGame() throws Exception {
        AviaPaymentProtocolJSB bridge = AviaPaymentProtocolJSB.getInstance();

        // The exception's message and code are copied into the callback's error object.
        bridge.paymentManagerDidComplete(null, null, new AviaException("declined", 5));
        JSONObject done = SentToGame.await(CALLBACK, 1);
        assertEquals("paymentManagerDidComplete", done.getString("cmd"));
        assertEquals(5, done.getJSONObject("error").getInt("code"));
        assertEquals("declined", done.getJSONObject("error").getString("message"));

        AviaPaymentMainProduct product = new AviaPaymentMainProduct("p1", null, "9.99", null);
        // The product's ID appears under data.productInfo.productID.
        bridge.paymentManagerDeposit(new AviaPaymentInfo(), product);
        JSONObject deposit = SentToGame.await(CALLBACK, 2);
        assertEquals("paymentManagerDeposit", deposit.getString("cmd"));
        assertEquals("p1", deposit.getJSONObject("data").getJSONObject("productInfo").getString("productID"));

        // The controller's appear event reaches the game as paymentManagerDidAppear.
        bridge.aviaPaymentControllerDidAppear();
        assertEquals("paymentManagerDidAppear", SentToGame.await(CALLBACK, 3).getString("cmd"));
    }
}
