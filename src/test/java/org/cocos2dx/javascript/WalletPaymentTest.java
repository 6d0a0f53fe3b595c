package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletPaymentTest {
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    @Test
    public void samsungPayAlwaysFailsAndSaysSo() throws Exception {
        new SamsungPay(activity).initiatePayment(new JSONObject().put("amount", "1.00"));
        assertEquals("{\"error\":\"SamsungPay not available\"}", SentToGame.await("postNonceToServer", 1).toString());
        assertEquals("{\"step\":\"fail\",\"gateway\":\"braintree\",\"channel\":\"samsung\",\"message\":\"SamsungPay not available\"}",
                SentToGame.last("nativePaymentEventTrack"));
    }
}
