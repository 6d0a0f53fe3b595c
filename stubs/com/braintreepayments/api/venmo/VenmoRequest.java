// Stand-in for Braintree's Venmo request (billing SDK, AAR only); v(String) and w(boolean) are the
// obfuscated setters of the profile id and of vaulting that both callers use.
package com.braintreepayments.api.venmo;

import venmo.VenmoPaymentMethodUsage;

public class VenmoRequest {
    private final VenmoPaymentMethodUsage paymentMethodUsage;
    private String profileId;
    private boolean shouldVault;

    public VenmoRequest(VenmoPaymentMethodUsage paymentMethodUsage) {
        this.paymentMethodUsage = paymentMethodUsage;
    }

    public void v(String profileId) {
        this.profileId = profileId;
    }

    public void w(boolean shouldVault) {
        this.shouldVault = shouldVault;
    }
}
