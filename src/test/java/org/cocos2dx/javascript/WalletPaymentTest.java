/*
 * Exercises the PayPal, Venmo and Samsung Pay entry points the game calls, and what each sends
 * back. Setup rebuilds AppActivity and clears the recorded scripts. Teardown clears PayPalClient's
 * approved account and DataCollector's device data. started() takes the intent that AppActivity
 * last started, checks its target class and runs it. track() builds the expected
 * nativePaymentEventTrack payload, so each check compares exact JSON text. Results are read
 * through SentToGame by callback name, in the order they were sent.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.braintreepayments.api.paypal.PayPalAccountNonce;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import datacollector.DataCollector;
import paypal.PayPalClient;

@RunWith(RobolectricTestRunner.class)
public class WalletPaymentTest {
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    @After
    public void unpaidAgain() {
        PayPalClient.setApprovedAccount(null);
        DataCollector.setDeviceData(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the page that the game's call asked for. */
    private <T extends android.app.Activity> ActivityController<T> started(Class<T> page) {
        // getNextStartedActivity removes the intent it returns, so each call to started uses up
        // one start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        idle();
        return controller;
    }

    /**
     * Keys are put in the order step, gateway, channel, extra, and the result is compared as text,
     * so this order must match what the pages send. For example, track("fail", "paypal",
     * "message", "PayPal is unavailable") gives
     * {"step":"fail","gateway":"braintree","channel":"paypal","message":"PayPal is unavailable"}.
     */
    private static String track(String step, String channel, String extraKey, String extraValue) throws Exception {
        JSONObject track = new JSONObject().put("step", step).put("gateway", "braintree").put("channel", channel);
        // A null extraKey yields only the three fixed keys, as the open step uses.
        return (extraKey == null ? track : track.put(extraKey, extraValue)).toString();
    }

    @Test
    public void payPalEndsUnpaidAndPassesAnApprovedNonceOn() throws Exception {
        PayPalActivity.startCurActivity(activity, new JSONObject("{\"clientToken\":\"tok\",\"amount\":\"9.99\",\"is_fast_pay\":true}"));
        // Starting the PayPal page raises the static _skipPause flag; the check after destroy
        // shows that the page lowers it again.
        assertTrue(Cocos2dxActivity._skipPause);
        ActivityController<PayPalActivity> unpaid = started(PayPalActivity.class);
        assertEquals("9.99", unpaid.get().getIntent().getStringExtra("amount"));
        // With no approved account set, the page fails right after setup: it posts an error to
        // postNonceToServer, sends a fail event and finishes.
        assertEquals("{\"error\":\"PayPal is unavailable\"}", SentToGame.last("postNonceToServer"));
        assertEquals(track("fail", "paypal", "message", "PayPal is unavailable"), SentToGame.last("nativePaymentEventTrack"));
        assertTrue(unpaid.get().isFinishing());
        unpaid.destroy();
        assertFalse(Cocos2dxActivity._skipPause);

        // An intent without a client token also closes the page, and the postNonceToServer count
        // staying at one shows it sent nothing.
        PayPalActivity noToken = Robolectric.buildActivity(PayPalActivity.class, new Intent(activity, PayPalActivity.class)).setup().get();
        assertTrue(noToken.isFinishing());
        assertEquals(1, SentToGame.named("postNonceToServer").size());

        PayPalClient.setApprovedAccount(new PayPalAccountNonce("n1", "buyer@a.test", "p1"));
        DataCollector.setDeviceData("{\"correlation_id\":\"c1\"}");
        PayPalActivity.startCurActivity(activity, new JSONObject("{\"clientToken\":\"tok\",\"amount\":\"9.99\",\"is_fast_pay\":false,\"currencyCode\":\"EUR\"}"));
        ActivityController<PayPalActivity> paid = started(PayPalActivity.class);
        assertEquals(track("open", "paypal", null, null), SentToGame.last("nativePaymentEventTrack"));
        // The return arrives as a new intent with the app's own scheme; the approved account set
        // above is what turns it into a nonce.
        paid.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("co.fenrevel.mtp.bubble.officialweb.pc.braintree.paypal://success")));
        idle();
        JSONObject nonce = SentToGame.named("postNonceToServer").get(1);
        // Unlike the 3-D Secure path, deviceData stays the JSON string it was given, escaped
        // inside the payload, and the amount is carried over from the start call.
        assertEquals("{\"nonce\":\"n1\",\"amount\":\"9.99\",\"email\":\"buyer@a.test\",\"payerId\":\"p1\",\"deviceData\":\"{\\\"correlation_id\\\":\\\"c1\\\"}\"}", nonce.toString());
        assertTrue(SentToGame.named("nativePaymentEventTrack").toString().contains(track("nonce", "paypal", "nonce", "n1")));
        assertTrue(paid.get().isFinishing());

        // With the static appActivity cleared, the nonce is expected in local storage under
        // nonceData, and postNonceToServer stays at two. The finally block restores the field so
        // that later checks and teardown see the activity.
        BridgeJS.appActivity = null;
        try {
            PayPalActivity.startCurActivity(activity, new JSONObject("{\"clientToken\":\"tok\",\"amount\":\"1.00\",\"is_fast_pay\":true}"));
            // This run returns through an https link rather than the app's custom scheme.
            started(PayPalActivity.class).newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.a.test/pc/v1/flux/payment/braintree/paypal")));
            idle();
        } finally {
            BridgeJS.appActivity = activity;
        }
        assertEquals("n1", new JSONObject(Cocos2dxLocalStorage.getItem("nonceData")).getString("nonce"));
        assertEquals(2, SentToGame.named("postNonceToServer").size());
    }

    @Test
    public void venmoWithoutTheAppOrApprovalFailsAndCloses() throws Exception {
        // Without a Venmo package installed, the page sends three events in order, opens the store
        // listing and hides the loading once, then closes.
        VenmoActivity.startVenmoActivity(activity, "tok", "5.00");
        VenmoActivity missing = started(VenmoActivity.class).get();
        assertEquals(java.util.List.of(track("fail", "venmo", "message", "Venmo App not found"),
                track("jump", "venmo", "destination", "GooglePlayStore"), track("fail", "venmo", "message", "Venmo not installed")),
                SentToGame.named("nativePaymentEventTrack").stream().map(Object::toString).collect(java.util.stream.Collectors.toList()));
        // The store is reached through a market: link for com.venmo, started from the Venmo page
        // rather than from AppActivity.
        assertEquals("market://details?id=com.venmo", shadowOf(missing).getNextStartedActivity().getDataString());
        assertEquals(1, SentToGame.named("hiddenPayLoading").size());
        assertTrue(missing.isFinishing());

        PackageInfo venmo = new PackageInfo();
        venmo.packageName = "com.venmo";
        // A package named com.venmo in the shadow package manager makes the page jump to the app.
        // With no approval, the page then fails with a different message.
        shadowOf(activity.getPackageManager()).installPackage(venmo);
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        VenmoActivity.startVenmoActivity(activity, "tok", "5.00");
        VenmoActivity installed = started(VenmoActivity.class).get();
        assertEquals(java.util.List.of(track("open", "venmo", null, null), track("jump", "venmo", "destination", "VenmoApp"),
                track("fail", "venmo", "message", "Venmo is unavailable")),
                SentToGame.named("nativePaymentEventTrack").stream().map(Object::toString).collect(java.util.stream.Collectors.toList()));
        assertEquals(1, SentToGame.named("hiddenPayLoading").size());
        assertTrue(installed.isFinishing());

        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // An empty token closes the page before any event or callback reaches the game.
        VenmoActivity.startVenmoActivity(activity, "", "5.00");
        assertTrue(started(VenmoActivity.class).get().isFinishing());
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
    }

    @Test
    public void samsungPayAlwaysFailsAndSaysSo() throws Exception {
        // Called statically with only an amount; the result is read through SentToGame.await,
        // which waits for one postNonceToServer entry.
        AppActivity.initiateSamsungPay("{\"amount\":\"1.00\"}");
        assertEquals("{\"error\":\"SamsungPay not available\"}", SentToGame.await("postNonceToServer", 1).toString());
        assertEquals("{\"step\":\"fail\",\"gateway\":\"braintree\",\"channel\":\"samsung\",\"message\":\"SamsungPay not available\"}",
                SentToGame.last("nativePaymentEventTrack"));
    }
}
