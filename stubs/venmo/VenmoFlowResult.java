// Stand-in for Braintree's Venmo tokenize result (billing SDK, AAR only); it is also the payment SDK's
// obfuscated a6.v_2.
package venmo;

import com.braintreepayments.api.venmo.VenmoAccountNonce;

public abstract class VenmoFlowResult implements a6.v_2 {
    private VenmoFlowResult() {
    }

    public static final class Success extends VenmoFlowResult implements a6.v_2.c_2 {
        private final VenmoAccountNonce nonce;

        Success(VenmoAccountNonce nonce) {
            this.nonce = nonce;
        }

        public VenmoAccountNonce getNonce() {
            return nonce;
        }

        public VenmoAccountNonce a() {
            return nonce;
        }
    }

    public static final class Failure extends VenmoFlowResult implements a6.v_2.b_2 {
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

    public static final class Canceled extends VenmoFlowResult implements a6.v_2.a_2 {
        Canceled() {
        }
    }
}
