/*
 * Tests the payment page as the game opens it through AviaPaymentProtocolJSB, and the BridgeModule
 * calls JS makes on it. Before each test, launch builds the game activity, gets a MockWebServer
 * from AviaPaymentProtocolJSBTest.freshGame and resets static page flags. openPage starts the SDK,
 * presents a payment and builds PaymentRnActivity from the intent the game recorded, and started()
 * then builds each wallet activity the page launched. Replies to the game are read with
 * SentToGame.await on CALLBACK, and React events through rn(). stop settles pending work, shuts
 * the server down and destroys the page unless the test already did.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.ralrano.rn.BundleServer;
import com.ralrano.rn.payment.RecordingPromise;
import com.ralrano.rn.payment.api.AviaPaymentManager;
import com.ralrano.rn.payment.api.model.AviaException;
import com.ralrano.rn.payment.bridge.BridgeMgr;
import com.ralrano.rn.payment.bridge.BridgeModule;
import com.ralrano.rn.payment.cache.PaymentReactNativeViewManager;
import com.ralrano.rn.payment.hotfix.BundleManager;
import com.ralrano.rn.payment.paysdk.CashAppActivity;
import com.ralrano.rn.payment.paysdk.GooglePayActivity;
import com.ralrano.rn.payment.paysdk.KlarnaActivity;
import com.ralrano.rn.payment.paysdk.PayPalActivity;
import com.ralrano.rn.payment.paysdk.VenmoActivity;
import com.ralrano.rn.payment.ui.PaymentRnActivity;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The payment page as the game opens it through AviaPaymentProtocolJSB, and the JS bridge's jobs on it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPageTest {
    /**
     * Shared with AviaPaymentProtocolJSBTest so both read the game's replies from the same
     * callback.
     */
    static final String CALLBACK = AviaPaymentProtocolJSBTest.CALLBACK;
    static final String PRODUCT = "{\"productID\":\"p1\",\"amount\":\"9.99\"}";
    static final String REQUEST = "{\"countryCode\":\"US\",\"currencyCode\":\"USD\",\"lang\":\"en\"}";

    private AppActivity game;
    private MockWebServer server;
    private ActivityController<PaymentRnActivity> page;

    @Before
    public void launch() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        server = AviaPaymentProtocolJSBTest.freshGame();
        // Starts recorded before this point are dropped, so openPage's getNextStartedActivity sees
        // the payment page itself.
        shadowOf(game).clearNextStartedActivities();
        // isShow and rnStarted are static, so they are reset to keep a page or JS start from an
        // earlier test out of this one.
        PaymentRnActivity.isShow = false;
        BridgeModule.rnStarted = false;
    }

    @After
    public void stop() throws Exception {
        AviaPaymentProtocolJSBTest.settle();
        server.shutdown();
        // page stays null in tests that never open it, and the reload test destroys it itself,
        // hence both checks.
        if (page != null && !page.get().isDestroyed()) {
            page.pause().stop().destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ReactContext rn() {
        return PaymentReactNativeViewManager.getInstance().getNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /**
     * Scans every event the current React context has emitted so far, not only the latest one.
     */
    private static boolean emitted(String name) {
        for (ReactContext.Event event : rn().getEmittedEvents()) {
            if (event.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The game starts the SDK and opens the page; the page comes up as Android starts it. */
    private BridgeModule openPage() {
        AviaPaymentProtocolJSB.start(AviaPaymentProtocolJSBTest.CONFIG);
        AviaPaymentProtocolJSB.presentPayment(PRODUCT, REQUEST);
        idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PaymentRnActivity.class.getName(), started.getComponent().getClassName());
        page = Robolectric.buildActivity(PaymentRnActivity.class, started).setup();
        // The bridge module is taken from BridgeMgr after the page is set up.
        return BridgeMgr.INSTANCE.getBridgeModule();
    }

    /** The wallet page that a bridge call started from the payment page, brought up as Android would. */
    private <T extends Activity> ActivityController<T> started(Class<T> type) {
        // Each call consumes the page's next recorded start, so calls must follow the order in
        // which the page started activities.
        Intent intent = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void presentBeforeStartTellsTheGameItFailed() throws Exception {
        // Only the delegate is set and start is never called, so presenting fails: the game gets
        // paymentManagerDidComplete with the open-failed code and no activity starts.
        AviaPaymentManager.INSTANCE.setDelegate(AviaPaymentProtocolJSB.getInstance());
        AviaPaymentProtocolJSB.presentPayment(PRODUCT, REQUEST);
        JSONObject done = SentToGame.await(CALLBACK, 1);
        assertEquals("paymentManagerDidComplete", done.getString("cmd"));
        assertEquals(AviaException.aviaPaymentErrorCodeOpenFailed, done.getJSONObject("error").getInt("code"));
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void presentOpensThePageAndTellsRn() throws Exception {
        BridgeModule bridge = openPage();
        ReactContext.Event present = null;
        // The loop keeps the last presentPaymentReactView event if more than one was emitted.
        for (ReactContext.Event event : rn().getEmittedEvents()) {
            if (event.name.equals("presentPaymentReactView")) {
                present = event;
            }
        }
        assertNotNull(present);
        JSONObject params = new JSONObject((String) present.data);
        assertEquals("p1", params.getJSONObject("product").getString("productID"));
        // The page adds a sessionID starting with "Sid_" to the request it passes to React.
        assertTrue(params.getJSONObject("request").getString("sessionID").startsWith("Sid_"));
        assertSame(page.get(), bridge.getReactApplicationContext().getCurrentActivity());

        // JS starts and the game hands it a new token.
        bridge.start("{}", new RecordingPromise());
        AviaPaymentProtocolJSB.updateUserToken("tok-2");
        // The token update reaches React as an updateUserToken event once JS has started.
        assertTrue(emitted("updateUserToken"));

        // dismiss posts the finish, so the looper must run before the page reports finishing.
        bridge.dismiss();
        idle();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void createOrderGoesToTheGameAndItsAnswerResolvesTheOrder() throws Exception {
        BridgeModule bridge = openPage();
        // With location granted, createOrder goes straight to the game as paymentManagerDeposit,
        // whose risk info includes the network type.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RecordingPromise order = new RecordingPromise();
        bridge.createOrder(PRODUCT, "{\"paymentMethod\":2}", order);
        JSONObject deposit = SentToGame.await(CALLBACK, 1);
        assertEquals("paymentManagerDeposit", deposit.getString("cmd"));
        JSONObject risk = deposit.getJSONObject("data").getJSONObject("paymentInfo").getJSONObject("riskInfo");
        assertTrue(risk.getJSONObject("riskInfoReqCustomParams").has("networkType"));

        // The game's requestPayment answer resolves the pending order promise with the same JSON
        // string.
        AviaPaymentProtocolJSB.requestPayment("{\"orderID\":\"o1\"}");
        assertEquals("{\"orderID\":\"o1\"}", order.value);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RecordingPromise denied = new RecordingPromise();
        bridge.createOrder(PRODUCT, "{}", denied);
        // When permission is denied, the page requests it with BridgeModule.REQUEST_CODE_LOCATION,
        // and delivering a denied result rejects the pending promise with "permission_denied".
        assertEquals(BridgeModule.REQUEST_CODE_LOCATION, shadowOf(page.get()).getLastRequestedPermission().requestCode);
        page.get().onRequestPermissionsResult(BridgeModule.REQUEST_CODE_LOCATION,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("permission_denied", denied.code);
    }

    @Test
    public void gpsAnswersTheLastFixOrRejectsWithLocationOff() throws Exception {
        BridgeModule bridge = openPage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) page.get().getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled and a last fix set, getGPS resolves latitude, longitude and altitude as
        // strings such as "40.5".
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.5);
        fix.setLongitude(-74.25);
        fix.setAltitude(12.0);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        RecordingPromise gps = new RecordingPromise();
        bridge.getGPS(gps);
        JSONObject at = new JSONObject((String) gps.value);
        assertEquals("40.5", at.getString("latitude"));
        assertEquals("-74.25", at.getString("longitude"));
        assertEquals("12.0", at.getString("altitude"));

        // With both GPS and network providers off, getGPS rejects with E_GPS_FOREVER_REJECT.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        RecordingPromise off = new RecordingPromise();
        bridge.getGPS(off);
        assertEquals("E_GPS_FOREVER_REJECT", off.code);
    }

    /**
     * Builds the VIEW intent a wallet's return link brings back; only the status query parameter
     * varies.
     */
    private static Intent appLinkReturn(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.vendor-two.example/1002/v1/flux/payment/x" + query));
    }

    @Test
    public void browserWalletsReportOnlyWhatTheReturnLinkSays() throws Exception {
        BridgeModule bridge = openPage();
        String pay = "{\"payUrl\":\"https://checkout.example/pay\",\"webviewType\":1}";

        RecordingPromise googlePay = new RecordingPromise();
        bridge.toGooglePay(pay, googlePay);
        ActivityController<GooglePayActivity> g = started(GooglePayActivity.class);
        // The wallet's status is read from the return link: success gives 1, a resume with no link
        // gives 0, cancel gives 3 and fail gives 2.
        g.pause().newIntent(appLinkReturn("?status=success")).resume();
        assertEquals("{\"status\":1}", googlePay.value);

        RecordingPromise manual = new RecordingPromise();
        bridge.toGooglePay(pay, manual);
        started(GooglePayActivity.class).pause().resume();
        assertEquals("{\"status\":0}", manual.value);

        RecordingPromise cashApp = new RecordingPromise();
        bridge.toCashApp(pay, cashApp);
        started(CashAppActivity.class).pause().newIntent(appLinkReturn("?status=cancel")).resume();
        assertEquals("{\"status\":3}", cashApp.value);

        RecordingPromise klarna = new RecordingPromise();
        bridge.toKlarna(pay, klarna);
        ActivityController<KlarnaActivity> k = started(KlarnaActivity.class);
        k.pause().newIntent(appLinkReturn("?status=fail")).resume();
        assertEquals("{\"status\":2}", klarna.value);
        // The Klarna page finishes after it has reported.
        assertTrue(k.get().isFinishing());
    }

    @Test
    public void braintreeWalletsStayUnpaid() throws Exception {
        BridgeModule bridge = openPage();

        RecordingPromise paypal = new RecordingPromise();
        // PayPalActivity rejects with code "-1" once the looper runs and then finishes.
        bridge.toPaypal("{\"amount\":\"9.99\",\"clientToken\":\"ct\"}", paypal);
        ActivityController<PayPalActivity> p = started(PayPalActivity.class);
        idle();
        assertEquals("-1", paypal.code);
        assertTrue(p.get().isFinishing());

        RecordingPromise venmo = new RecordingPromise();
        bridge.toVenmo("{\"amount\":\"9.99\",\"clientToken\":\"ct\",\"merchantId\":\"m1\"}", venmo);
        started(VenmoActivity.class);
        idle();
        assertEquals("-1", venmo.code);
        // VenmoActivity also rejects with "-1", with its fixed message text.
        assertEquals("未安装Venmo客户端", venmo.message);
    }

    private static String source() {
        ReactInstanceManager manager = PaymentReactNativeViewManager.getInstance().getNativeHost().getReactInstanceManager();
        return manager.getSourceURL();
    }

    @Test
    public void downloadedBundleIsUsedOnlyWhenNewerAndReloadWaitsForThePage() throws Exception {
        // The downloaded bundle files are cleared so the bundled asset is the only bundle at the
        // start.
        BundleManager.getInstance().init(RuntimeEnvironment.getApplication());
        BundleManager.getInstance().clearBundleFile();
        BundleServer old = new BundleServer("payment", "1.0", "payment.android.bundle");
        try {
            AviaPaymentManager.configHost = old.host();
            AviaPaymentProtocolJSB.start(AviaPaymentProtocolJSBTest.CONFIG);
            // The host is kept by reference so the rebuild can be detected by identity.
            Object preloaded = PaymentReactNativeViewManager.getInstance().getNativeHost();
            // The finished download rebuilds the preloaded view at once (no page is open), still from the asset.
            BundleServer.await(() -> PaymentReactNativeViewManager.getInstance().getNativeHost() != preloaded);
            // The 1.0 zip is fetched from the sandbox path, yet the rebuilt host still loads the
            // asset, so 1.0 is not taken over the bundled one.
            assertTrue(old.paths.contains("/res/payment/sandbox/1.0.zip"));
            assertEquals("assets://payment.android.bundle", source());
        } finally {
            old.shutdown();
        }

        // The init flag is cleared so start runs again against the newer server.
        AviaPaymentManager.INSTANCE.setInit(false);
        BundleServer newer = new BundleServer("payment", "9.9.9", "payment.android.bundle");
        try {
            AviaPaymentManager.configHost = newer.host();
            openPage();
            Object shown = PaymentReactNativeViewManager.getInstance().getNativeHost();
            BundleServer.await(() -> BundleManager.getInstance().getCurrentBundle() != null);
            // The sleep and idle give any pending reload time to run; the host must stay the same
            // while the page is open.
            Thread.sleep(300);
            idle();
            assertSame(shown, PaymentReactNativeViewManager.getInstance().getNativeHost());

            // Destroying the page runs the deferred reload, and the new host loads from the 9.9.9
            // bundle path.
            page.destroy();
            assertNotSame(shown, PaymentReactNativeViewManager.getInstance().getNativeHost());
            assertEquals(BundleManager.getInstance().getCurrentBundle().getBundlePath(), source());
            assertTrue(source().endsWith("/payment/9.9.9/payment.android.bundle"));
        } finally {
            newer.shutdown();
        }
    }
}
