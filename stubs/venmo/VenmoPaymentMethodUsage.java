// Stand-in for Braintree's Venmo payment-method usage (billing SDK, AAR only).
package venmo;

public enum VenmoPaymentMethodUsage {
    MULTI_USE
}
