// Stand-in for Braintree's PayPal vault request (billing SDK, AAR only); j(boolean) is the obfuscated
// setter of the credit offer that the payment SDK calls.
package com.braintreepayments.api.paypal;

public class PayPalVaultRequest extends PayPalRequest {
    private boolean shouldOfferCredit;

    public PayPalVaultRequest(boolean hasUserLocationConsent) {
        super(hasUserLocationConsent);
    }

    public void j(boolean shouldOfferCredit) {
        this.shouldOfferCredit = shouldOfferCredit;
    }
}
