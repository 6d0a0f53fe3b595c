// Stand-in for Braintree's card tokenize result under its obfuscated name (billing SDK, AAR only):
// b_2 holds the card nonce, a_2 the error.
package com.braintreepayments.api.card;

public abstract class c_2 {
    private c_2() {
    }

    public static final class a_2 extends c_2 {
        private final Exception error;

        a_2(Exception error) {
            this.error = error;
        }

        public Exception a() {
            return error;
        }
    }

    public static final class b_2 extends c_2 {
        private final CardNonce nonce;

        b_2(CardNonce nonce) {
            this.nonce = nonce;
        }

        public CardNonce a() {
            return nonce;
        }
    }
}
