// Stand-in for Braintree's card client under its obfuscated name (billing SDK, AAR only). Unpaid: with
// no gateway to reach, tokenizing a card answers the failure c_2.a_2 on the main looper.
package com.braintreepayments.api.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class b_2 {
    public interface TokenizeCallback {
        void a(c_2 result);
    }

    public b_2(Context context, String authorization) {
    }

    public void g(Card card, final TokenizeCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new c_2.a_2(new Exception("Card tokenization is unavailable")));
            }
        });
    }
}
