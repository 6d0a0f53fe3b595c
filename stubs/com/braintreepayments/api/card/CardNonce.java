// Stand-in for Braintree's card nonce (billing SDK, AAR only); p() gives the nonce text.
package com.braintreepayments.api.card;

public class CardNonce {
    private final String nonce;

    public CardNonce(String nonce) {
        this.nonce = nonce;
    }

    public String p() {
        return nonce;
    }
}
