// Stand-in for Braintree's PayPal payment intent (billing SDK, AAR only).
package paypal;

public enum PayPalPaymentIntent {
    SALE
}
