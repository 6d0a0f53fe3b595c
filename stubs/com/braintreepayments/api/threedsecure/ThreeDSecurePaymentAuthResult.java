// Stand-in for what Braintree's 3-D Secure challenge hands back (billing SDK, AAR only): the error
// that ended it.
package com.braintreepayments.api.threedsecure;

public class ThreeDSecurePaymentAuthResult {
    private final Exception error;

    ThreeDSecurePaymentAuthResult(Exception error) {
        this.error = error;
    }

    Exception getError() {
        return error;
    }
}
