// Stand-in for Braintree's PayPal request base (billing SDK, AAR only).
package com.braintreepayments.api.paypal;

public abstract class PayPalRequest {
    private boolean hasUserLocationConsent;

    protected PayPalRequest(boolean hasUserLocationConsent) {
        this.hasUserLocationConsent = hasUserLocationConsent;
    }

    public void setHasUserLocationConsent(boolean hasUserLocationConsent) {
        this.hasUserLocationConsent = hasUserLocationConsent;
    }
}
