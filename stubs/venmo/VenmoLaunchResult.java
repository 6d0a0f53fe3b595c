// Stand-in for Braintree's result of a return from Venmo (billing SDK, AAR only); it is also the
// payment SDK's obfuscated a6.r_2.
package venmo;

public abstract class VenmoLaunchResult implements a6.r_2 {
    private VenmoLaunchResult() {
    }

    public static final class Success extends VenmoLaunchResult implements a6.r_2.c_2 {
        Success() {
        }
    }

    public static final class Canceled extends VenmoLaunchResult implements a6.r_2.b_2 {
        Canceled() {
        }
    }

    public static final class Failure extends VenmoLaunchResult implements a6.r_2.a_2 {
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
