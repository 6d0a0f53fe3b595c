// Stand-in for Braintree's PayPal tokenize result (billing SDK, AAR only); it is also the payment SDK's
// obfuscated x5.z_2.
package paypal;

import com.braintreepayments.api.paypal.PayPalAccountNonce;

public abstract class TokenizeResult implements x5.z_2 {
    private TokenizeResult() {
    }

    public static final class Success extends TokenizeResult implements x5.z_2.c_2 {
        private final PayPalAccountNonce nonce;

        Success(PayPalAccountNonce nonce) {
            this.nonce = nonce;
        }

        public PayPalAccountNonce getNonce() {
            return nonce;
        }

        public PayPalAccountNonce a() {
            return nonce;
        }
    }

    public static final class Failure extends TokenizeResult implements x5.z_2.b_2 {
        private final Exception error;

        Failure(Exception error) {
            this.error = error;
        }

        public Exception getError() {
            return error;
        }

        public Exception a() {
            return error;
        }
    }

    public static final class Cancelled extends TokenizeResult implements x5.z_2.a_2 {
        Cancelled() {
        }
    }
}
