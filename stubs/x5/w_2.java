// Stand-in for Braintree's PayPal launch result under the obfuscated name the payment SDK calls
// (billing SDK, AAR only): paypal.PayPalLaunchResult implements it.
package x5;

public interface w_2 {
    interface a_2 extends w_2 {
        Exception a();
    }

    interface b_2 extends w_2 {
    }
}
