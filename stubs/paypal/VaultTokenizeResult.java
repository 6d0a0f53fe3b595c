// Stand-in for Braintree's PayPal auth-request result (billing SDK, AAR only); it is also the payment
// SDK's obfuscated x5.r_2.
package paypal;

import com.braintreepayments.api.paypal.PayPalRequest;

public abstract class VaultTokenizeResult implements x5.r_2 {
    private VaultTokenizeResult() {
    }

    public static final class Success extends VaultTokenizeResult implements x5.r_2.b_2 {
        private final PayPalRequest request;

        Success(PayPalRequest request) {
            this.request = request;
        }
    }

    public static final class Failure extends VaultTokenizeResult implements x5.r_2.a_2 {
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
}
