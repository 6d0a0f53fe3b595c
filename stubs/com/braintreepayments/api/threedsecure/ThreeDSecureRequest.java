// Stand-in for Braintree's 3-D Secure request (billing SDK, AAR only), with the obfuscated setters the
// 3-D Secure page calls: l amount, o nonce.
package com.braintreepayments.api.threedsecure;

public class ThreeDSecureRequest {
    private String amount;
    private String nonce;

    public void l(String amount) {
        this.amount = amount;
    }

    public void o(String nonce) {
        this.nonce = nonce;
    }
}
