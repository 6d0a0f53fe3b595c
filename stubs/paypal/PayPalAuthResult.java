// Stand-in for Braintree's result of a return from PayPal (billing SDK, AAR only); it is also the
// payment SDK's obfuscated x5.t_2.
package paypal;

public abstract class PayPalAuthResult implements x5.t_2 {
    private PayPalAuthResult() {
    }

    public static final class Success extends PayPalAuthResult implements x5.t_2.c_2 {
        Success() {
        }
    }

    public static final class Incomplete extends PayPalAuthResult implements x5.t_2.b_2 {
        Incomplete() {
        }
    }

    public static final class Failure extends PayPalAuthResult implements x5.t_2.a_2 {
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
