// Stand-in for Braintree's card (billing SDK, AAR only), with the obfuscated setters the 3-D Secure
// page calls: u number, r expiration month, t expiration year, p CVV, v postal code.
package com.braintreepayments.api.card;

public class Card {
    private String number;
    private String expirationMonth;
    private String expirationYear;
    private String cvv;
    private String postalCode;

    public void u(String number) {
        this.number = number;
    }

    public void r(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void t(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void p(String cvv) {
        this.cvv = cvv;
    }

    public void v(String postalCode) {
        this.postalCode = postalCode;
    }
}
