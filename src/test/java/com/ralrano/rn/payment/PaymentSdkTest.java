/*
 * Tests the payment SDK's public entry point together with the React Native bridge module that
 * JavaScript calls. Each test starts the shared AviaPaymentManager singleton from a sandbox
 * config, or drives the AviaPayment facade directly, and then checks what a freshly built bridge
 * module resolves its promises with. bridge() creates a new host on every call, so anything the
 * bridge reports has to live in shared singletons, not in one module instance. setUp clears the
 * manager's init flag so that a start in one test cannot leak into the next.
 */
package com.ralrano.rn.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Base64;

import com.ralrano.rn.payment.api.AviaPaymentManager;
import com.ralrano.rn.payment.api.ParamWrongException;
import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment;
import com.ralrano.rn.payment.api.model.AviaException;
import com.ralrano.rn.payment.api.model.AviaPaymentConfig;
import com.ralrano.rn.payment.api.model.AviaPaymentInfo;
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct;
import com.ralrano.rn.payment.api.model.AviaPaymentProtocol;
import com.ralrano.rn.payment.bridge.BridgeModule;
import com.ralrano.rn.payment.cache.NativeHost;
import com.ralrano.rn.payment.utils.ShaUtil;

import forter.ForterActionType;
import forter.ForterClient;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest {
    private Application app;

    /** The game's side of the SDK, doing nothing. */
    static class Delegate implements AviaPaymentProtocol {
        /**
         * start refuses a config without a delegate, so tests that ignore every callback still
         * need this empty implementation.
         */
        @Override public void paymentManagerDidComplete(AviaPaymentInfo info, AviaPaymentMainProduct product, AviaException error) { }
        @Override public void paymentManagerDeposit(AviaPaymentInfo info, AviaPaymentMainProduct product) { }
        @Override public void aviaPaymentControllerDidAppear() { }
        @Override public void aviaPaymentControllerDidDisAppear() { }
        @Override public void paymentDidClickCustomEvent(String data) { }
    }

    /**
     * Builds a sandbox config that start accepts when appId is non-empty; only appId varies
     * between tests, and the source flag is mixed case so the lowercasing seen in the bridge's
     * start parameters shows up.
     */
    static AviaPaymentConfig config(String appId) {
        AviaPaymentConfig config = new AviaPaymentConfig();
        config.setAppID(appId);
        config.setUserToken("token");
        config.setAccessKey("ak1");
        config.setSecretKey("sk1");
        config.setSourceFlag("GameA");
        config.setEnvironment(AviaPaymentEnvironment.AviaPaymentEnvironmentSandbox);
        config.setDelegate(new Delegate());
        return config;
    }

    /** The bridge module as JS reaches it: built by the payment host from its packages. */
    BridgeModule bridge() {
        // Goes through the host's React instance to fetch the module, so each call yields a module
        // built from scratch.
        return new NativeHost(app).getReactInstanceManager().getCurrentReactContext().getNativeModule(BridgeModule.class);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The manager is a process-wide singleton, so without this reset a start from an earlier
        // test would make isInit true here.
        AviaPaymentManager.INSTANCE.setInit(false);
    }

    @Test
    public void startRejectsAMissingAppIdOrDelegate() {
        try {
            AviaPayment.getInstance().start(app, config(""));
            fail("no appID");
        } catch (Exception e) {
            assertTrue(e instanceof ParamWrongException);
        }
        // This config has an app id, token and access key but no delegate, secret key or
        // environment, and start still has to throw.
        AviaPaymentConfig noDelegate = new AviaPaymentConfig();
        noDelegate.setAppID("1");
        noDelegate.setUserToken("t");
        noDelegate.setAccessKey("k");
        try {
            AviaPayment.getInstance().start(app, noDelegate);
            fail("no delegate");
        } catch (Exception e) {
            assertTrue(e instanceof ParamWrongException);
        }
        // Neither refused start may leave the manager marked initialised.
        assertFalse(AviaPaymentManager.INSTANCE.isInit());
    }

    @Test
    public void startStoresTheConfigAndAsksForTheBundleConfig() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The only queued answer is a 404, so the test also shows start leaving the manager
            // initialised without a usable bundle config.
            server.enqueue(new MockResponse().setResponseCode(404));
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            // configHost is static, so pointing it at the mock server redirects the bundle-config
            // fetch for this test.
            AviaPaymentManager.configHost = server.url("/app-sdk/amp/").toString();

            AviaPayment.getInstance().start(app, config("app-7"));

            assertTrue(AviaPaymentManager.INSTANCE.isInit());
            // The wait allows the fetch to run off the test thread; a null result would mean no
            // request arrived within ten seconds.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("GET", request.getMethod());
            assertTrue(request.getPath(), request.getPath().contains("payment"));
            RecordingPromise started = new RecordingPromise();
            // Starting through the bridge with an empty JSON object resolves with the parameters
            // stored by the native start, as a JSON string.
            bridge().start("{}", started);
            JSONObject params = new JSONObject((String) started.value);
            assertEquals("app-7", params.getString("appID"));
            // The config said GameA; the bridge hands it on lowercased.
            assertEquals("gamea", params.getString("sourceFlag"));
            // The sandbox environment reaches JavaScript as the string 1, and logMode is 0 because
            // the config never set one.
            assertEquals("1", params.getString("environment"));
            assertEquals("0", params.getString("logMode"));
            org.cocos2dx.javascript.AviaPaymentProtocolJSBTest.settle();
        }
    }

    @Test
    public void bridgeComputesHeadersRiskInfoAndCardCipher() throws Exception {
        // The device id is set on the facade and must still show up in a bridge's risk info.
        AviaPayment.getInstance().setDeviceId("d1");
        BridgeModule bridge = bridge();

        RecordingPromise risk = new RecordingPromise();
        bridge.getRiskInfo(risk);
        JSONObject custom = new JSONObject((String) risk.value).getJSONObject("riskInfoReqCustomParams");
        assertEquals("d1", custom.getString("deviceId"));
        assertTrue(custom.has("ip"));
        assertTrue(custom.has("networkType"));

        // The bridge already exists when these keys are set, yet the header uses ak9, so the keys
        // are read from GameConfigHelper at call time.
        com.ralrano.rn.payment.helper.GameConfigHelper.INSTANCE.setAK("ak9");
        com.ralrano.rn.payment.helper.GameConfigHelper.INSTANCE.setSK("sk9");
        RecordingPromise header = new RecordingPromise();
        bridge.getHttpHeader("{\"a\":1}", header);
        JSONObject headers = new JSONObject((String) header.value);
        String ts = headers.getString("security-data");
        // Worked example: for body {"a":1}, access key ak9 and secret sk9, the token is ak9, a
        // colon, then the SHA hash of the body followed by sk9 and the security-data value; the
        // timestamp is taken from the returned headers because it changes per call.
        assertEquals("ak9:" + ShaUtil.INSTANCE.shaEncode("{\"a\":1}sk9" + ts), headers.getString("security-token"));

        RecordingPromise card = new RecordingPromise();
        bridge.encryptCard("4111111111111111", card);
        // A 16-digit card number comes back as Base64 that decodes to exactly 512 bytes.
        assertEquals(512, Base64.decode((String) card.value, Base64.DEFAULT).length);
    }

    @Test
    public void riskRelaysFeedTheRiskInfo() throws Exception {
        AviaPayment.getInstance().startRiskifiedBeacon(app, "shop", "tok", false);
        RecordingPromise first = new RecordingPromise();
        bridge().getRiskInfo(first);
        // The session token given to the beacon start is reported by the bridge as
        // riskifiedSessionId.
        assertEquals("tok", new JSONObject((String) first.value).getString("riskifiedSessionId"));

        AviaPayment.getInstance().updateRiskifiedSessionToken("t2");
        RecordingPromise second = new RecordingPromise();
        bridge().getRiskInfo(second);
        // A new bridge built after the update reports t2, so the token is read from shared state
        // on each call.
        assertEquals("t2", new JSONObject((String) second.value).getString("riskifiedSessionId"));

        AviaPayment.getInstance().trackAction(ForterActionType.values()[1], "acc");
        // The client records the action as its enum name, a space and the account id, appended as
        // the last entry of its action list.
        assertEquals(ForterActionType.values()[1].name() + " acc", ForterClient.getInstance().getActions().get(ForterClient.getInstance().getActions().size() - 1));
    }
}
