// Stand-in for Braintree's PayPal account nonce (billing SDK, AAR only); g() is the obfuscated name of
// getString() that the payment SDK calls.
package com.braintreepayments.api.paypal;

public class PayPalAccountNonce {
    private final String nonce;
    private final String email;
    private final String payerId;

    public PayPalAccountNonce(String nonce, String email, String payerId) {
        this.nonce = nonce;
        this.email = email;
        this.payerId = payerId;
    }

    public String getString() {
        return nonce;
    }

    public String g() {
        return nonce;
    }

    public String getEmail() {
        return email;
    }

    public String getPayerId() {
        return payerId;
    }
}
