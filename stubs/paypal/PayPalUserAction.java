// Stand-in for Braintree's PayPal user action (billing SDK, AAR only).
package paypal;

public enum PayPalUserAction {
    USER_ACTION_DEFAULT
}
