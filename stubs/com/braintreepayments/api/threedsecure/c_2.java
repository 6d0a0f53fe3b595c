// Stand-in for Braintree's 3-D Secure launcher under its obfuscated name (billing SDK, AAR only). There
// is no issuer challenge page: a launch hands back, on the main looper, a result that failed.
package com.braintreepayments.api.threedsecure;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    public interface AuthCallback {
        void a(ThreeDSecurePaymentAuthResult result);
    }

    private final AuthCallback callback;

    public c_2(Activity activity, AuthCallback callback) {
        this.callback = callback;
    }

    public void c(d_2.c_2 launchRequired) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new ThreeDSecurePaymentAuthResult(new Exception("3-D Secure challenge is unavailable")));
            }
        });
    }
}
