/*
 * Checks what BTThreeDSPaymentActivity reports to the game after a 3-D Secure card payment. Before
 * each test AppActivity is rebuilt, its queue of started activities is emptied and the static
 * script list is cleared. After each test the verified nonce in b_2 and the device data in
 * DataCollector are reset, so no result leaks into the next test. pay() starts the page through
 * the same static call the game uses, runs it and idles the looper. Results are then read from
 * SentToGame by callback name, in the order they were sent.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.braintreepayments.api.threedsecure.ThreeDSecureInfo;
import com.braintreepayments.api.threedsecure.ThreeDSecureNonce;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import datacollector.DataCollector;

@RunWith(RobolectricTestRunner.class)
public class ThreeDSecurePaymentTest {
    /**
     * The whole payload the game gets when no verified nonce is available; it is compared as text,
     * so its key order is checked too.
     */
    private static final String DEFAULT_ERROR = "{\"error\":\"Please try again later or choose another card.\",\"openType\":\"3ds\"}";
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    @After
    public void unpaidAgain() {
        com.braintreepayments.api.threedsecure.b_2.setVerifiedNonce(null);
        DataCollector.setDeviceData(null);
    }

    /** Starts the page as the game does, then runs the activity that was asked for. */
    private BTThreeDSPaymentActivity pay(String token, JSONObject card, String nonce) {
        // Every case uses the amount 9.99; only the token, the card and the nonce vary.
        BTThreeDSPaymentActivity.startCurActivity(activity, token, "9.99", card, nonce);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BTThreeDSPaymentActivity.class.getName(), intent.getComponent().getClassName());
        BTThreeDSPaymentActivity page = Robolectric.buildActivity(BTThreeDSPaymentActivity.class, intent).setup().get();
        // Idling lets the page finish its work and post its result before the caller checks
        // isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void unpaidCardsEndInTheDefaultErrorAndThePageCloses() throws Exception {
        JSONObject card = new JSONObject("{\"number\":\"4111111111111111\",\"expirationMonth\":\"12\",\"expirationYear\":\"2030\",\"cvv\":\"123\"}");
        assertTrue(pay("token", card, null).isFinishing());
        assertTrue(pay("token", null, null).isFinishing());
        // A JSONObject whose text is cut-off JSON, together with an empty nonce, covers card data
        // that cannot be parsed back; this case must also end in the default error.
        assertTrue(pay("token", new JSONObject() {
            @Override
            public String toString() {
                return "{\"number\":";
            }
        }, "").isFinishing());
        // Each of the three unpaid runs above posts exactly one postNonceToServer result.
        assertEquals(3, SentToGame.named("postNonceToServer").size());
        for (JSONObject sent : SentToGame.named("postNonceToServer")) {
            assertEquals(DEFAULT_ERROR, sent.toString());
        }

        // With a null token the page still closes but posts nothing, so the count stays at three.
        assertTrue(pay(null, card, null).isFinishing());
        assertEquals(3, SentToGame.named("postNonceToServer").size());
    }

    @Test
    public void aVerifiedNonceReachesTheGameOnlyWhenLiabilityShifted() throws Exception {
        // Device data is given as JSON text and comes back as a nested object under deviceData.
        DataCollector.setDeviceData("{\"correlation_id\":\"c1\"}");
        JSONObject info = new JSONObject().put("liabilityShifted", true).put("liabilityShiftPossible", true).put("cavv", "AAAB").put("eciFlag", "05");
        // The second constructor argument is what the game later sees as lastFourDigits, so the 11
        // given here is read back under that key.
        com.braintreepayments.api.threedsecure.b_2.setVerifiedNonce(new ThreeDSecureNonce("n3ds", "11", "12", "2030", "411111", new ThreeDSecureInfo(info)));
        // The incoming nonce n0 is not what the game receives; it gets the verified nonce n3ds.
        assertTrue(pay("token", null, "n0").isFinishing());
        JSONObject sent = SentToGame.named("postNonceToServer").get(0);
        assertEquals("n3ds", sent.getString("nonce"));
        assertEquals("c1", sent.getJSONObject("deviceData").getString("correlation_id"));
        JSONObject reported = sent.getJSONObject("threeDSecureInfo");
        assertTrue(reported.getBoolean("liabilityShifted") && reported.getBoolean("liabilityShiftPossible"));
        assertEquals("AAAB", reported.getString("cavv"));
        assertEquals("11", reported.getString("lastFourDigits"));

        // Only liabilityShifted is changed on the info used above, and the next report must show
        // it as false. With that flag false, no nonce is sent; only openType 3ds and the info
        // reach the game.
        info.put("liabilityShifted", false);
        pay("token", null, "n0");
        sent = SentToGame.named("postNonceToServer").get(1);
        assertFalse(sent.has("nonce"));
        assertEquals("3ds", sent.getString("openType"));
        assertFalse(sent.getJSONObject("threeDSecureInfo").getBoolean("liabilityShifted"));
    }
}
