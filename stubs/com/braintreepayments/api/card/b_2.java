// Stand-in for Braintree's card client under its obfuscated name (billing SDK, AAR only). Unpaid: with
// no gateway to reach, tokenizing a card answers the failure c_2.a_2 on the main looper; only a test's
// own call may set the nonce it answers instead (setTokenizedNonce).
package com.braintreepayments.api.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class b_2 {
    private static String tokenizedNonce;

    public interface TokenizeCallback {
        void a(c_2 result);
    }

    public b_2(Context context, String authorization) {
    }

    /** Only a test's own call sets the nonce that card tokenizing answers. */
    public static void setTokenizedNonce(String nonce) {
        tokenizedNonce = nonce;
    }

    public void g(Card card, final TokenizeCallback callback) {
        final String nonce = tokenizedNonce;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(nonce == null
                        ? new c_2.a_2(new Exception("Card tokenization is unavailable"))
                        : new c_2.b_2(new CardNonce(nonce)));
            }
        });
    }
}
