// Stand-in for Braintree's 3-D Secure lookup result under its obfuscated name (billing SDK, AAR only):
// a_2 failed, b_2 verified without a challenge, c_2 a challenge must be launched.
package com.braintreepayments.api.threedsecure;

public abstract class d_2 {
    private d_2() {
    }

    public static final class a_2 extends d_2 {
        private final Exception error;

        a_2(Exception error) {
            this.error = error;
        }

        public Exception a() {
            return error;
        }
    }

    public static final class b_2 extends d_2 {
        private final ThreeDSecureNonce nonce;

        b_2(ThreeDSecureNonce nonce) {
            this.nonce = nonce;
        }

        public ThreeDSecureNonce a() {
            return nonce;
        }
    }

    public static final class c_2 extends d_2 {
        c_2() {
        }
    }
}
