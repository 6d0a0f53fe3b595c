// Stand-in for Braintree's Venmo auth-request result (billing SDK, AAR only); it is also the payment
// SDK's obfuscated a6.o_2.
package venmo;

public abstract class VenmoTokenizeResult implements a6.o_2 {
    private VenmoTokenizeResult() {
    }

    public static final class Success extends VenmoTokenizeResult implements a6.o_2.b_2 {
        Success() {
        }
    }

    public static final class Failure extends VenmoTokenizeResult implements a6.o_2.a_2 {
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
