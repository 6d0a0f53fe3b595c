// Stand-in for Braintree's Venmo payment-method usage under the obfuscated name the payment SDK calls
// (billing SDK, AAR only): it names the constant of venmo.VenmoPaymentMethodUsage.
package a6;

import venmo.VenmoPaymentMethodUsage;

public final class s_2 {
    public static final VenmoPaymentMethodUsage MULTI_USE = VenmoPaymentMethodUsage.MULTI_USE;

    private s_2() {
    }
}
