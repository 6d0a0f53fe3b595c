// Stand-in for Braintree's 3-D Secure challenge result under its obfuscated name (billing SDK, AAR
// only): a_2 cancelled, b_2 failed, c_2 verified.
package com.braintreepayments.api.threedsecure;

public abstract class e_2 {
    private e_2() {
    }

    public static final class a_2 extends e_2 {
        a_2() {
        }
    }

    public static final class b_2 extends e_2 {
        private final Exception error;

        b_2(Exception error) {
            this.error = error;
        }

        public Exception a() {
            return error;
        }
    }

    public static final class c_2 extends e_2 {
        private final ThreeDSecureNonce nonce;

        c_2(ThreeDSecureNonce nonce) {
            this.nonce = nonce;
        }

        public ThreeDSecureNonce a() {
            return nonce;
        }
    }
}
