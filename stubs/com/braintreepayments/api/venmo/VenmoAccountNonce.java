// Stand-in for Braintree's Venmo account nonce (billing SDK, AAR only); c() is the obfuscated name of
// getString() that the payment SDK calls.
package com.braintreepayments.api.venmo;

public class VenmoAccountNonce {
    private final String nonce;
    private final String username;
    private final boolean isDefault;

    public VenmoAccountNonce(String nonce, String username, boolean isDefault) {
        this.nonce = nonce;
        this.username = username;
        this.isDefault = isDefault;
    }

    public String getString() {
        return nonce;
    }

    public String c() {
        return nonce;
    }

    public String getUsername() {
        return username;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
