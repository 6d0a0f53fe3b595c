// Stand-in for Braintree's Venmo launch result (billing SDK, AAR only); it is also the payment SDK's
// obfuscated a6.t_2.
package venmo;

public abstract class VenmoLaunchRequest implements a6.t_2 {
    private VenmoLaunchRequest() {
    }

    public static final class Success extends VenmoLaunchRequest implements a6.t_2.b_2 {
        Success() {
        }
    }

    public static final class Failure extends VenmoLaunchRequest implements a6.t_2.a_2 {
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
