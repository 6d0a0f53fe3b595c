// Stand-in for Braintree's 3-D Secure nonce (billing SDK, AAR only), with its obfuscated getters: p
// nonce, l last two digits, j expiration month, k expiration year, e BIN, t the 3-D Secure info.
package com.braintreepayments.api.threedsecure;

public class ThreeDSecureNonce {
    private final String nonce;
    private final String lastTwo;
    private final String expirationMonth;
    private final String expirationYear;
    private final String bin;
    private final ThreeDSecureInfo info;

    public ThreeDSecureNonce(String nonce, String lastTwo, String expirationMonth, String expirationYear, String bin, ThreeDSecureInfo info) {
        this.nonce = nonce;
        this.lastTwo = lastTwo;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.bin = bin;
        this.info = info;
    }

    public String p() {
        return nonce;
    }

    public String l() {
        return lastTwo;
    }

    public String j() {
        return expirationMonth;
    }

    public String k() {
        return expirationYear;
    }

    public String e() {
        return bin;
    }

    public ThreeDSecureInfo t() {
        return info;
    }
}
