// Stand-in for Braintree's PayPal one-time checkout request (billing SDK, AAR only).
package com.braintreepayments.api.paypal;

import paypal.PayPalPaymentIntent;
import paypal.PayPalUserAction;

public class PayPalCheckoutRequest extends PayPalRequest {
    private final String amount;
    private String currencyCode;
    private PayPalUserAction userAction;
    private PayPalPaymentIntent intent;

    public PayPalCheckoutRequest(String amount, boolean hasUserLocationConsent) {
        super(hasUserLocationConsent);
        this.amount = amount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setUserAction(PayPalUserAction userAction) {
        this.userAction = userAction;
    }

    public void setIntent(PayPalPaymentIntent intent) {
        this.intent = intent;
    }
}
