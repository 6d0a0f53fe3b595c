// Stand-in for Braintree's PayPal launch result (billing SDK, AAR only); it is also the payment SDK's
// obfuscated x5.w_2.
package paypal;

public abstract class PayPalLaunchResult implements x5.w_2 {
    private PayPalLaunchResult() {
    }

    public static final class Started extends PayPalLaunchResult implements x5.w_2.b_2 {
        Started() {
        }
    }

    public static final class Failure extends PayPalLaunchResult implements x5.w_2.a_2 {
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
