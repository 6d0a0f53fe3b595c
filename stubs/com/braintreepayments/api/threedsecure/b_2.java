// Stand-in for Braintree's 3-D Secure client under its obfuscated name (billing SDK, AAR only). Unpaid:
// with no gateway to reach, a lookup answers the failure d_2.a_2 on the main looper; only a test's own
// call may set the verified nonce it answers instead (setVerifiedNonce). A challenge result gives its
// error as e_2.b_2.
package com.braintreepayments.api.threedsecure;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class b_2 {
    private static ThreeDSecureNonce verifiedNonce;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface LookupCallback {
        void a(d_2 result);
    }

    public interface TokenizeCallback {
        void a(e_2 result);
    }

    public b_2(android.content.Context context, String authorization) {
    }

    /** Only a test's own call sets the nonce that a lookup verifies. */
    public static void setVerifiedNonce(ThreeDSecureNonce nonce) {
        verifiedNonce = nonce;
    }

    public void i(Activity activity, ThreeDSecureRequest request, final LookupCallback callback) {
        final ThreeDSecureNonce nonce = verifiedNonce;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(nonce == null
                        ? new d_2.a_2(new Exception("3-D Secure is unavailable"))
                        : new d_2.b_2(nonce));
            }
        });
    }

    public void o(final ThreeDSecurePaymentAuthResult authResult, final TokenizeCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(new e_2.b_2(authResult.getError()));
            }
        });
    }
}
