// Stand-in for Braintree's PayPal auth-request result under the obfuscated name the payment SDK calls
// (billing SDK, AAR only): paypal.VaultTokenizeResult implements it.
package x5;

public interface r_2 {
    interface a_2 extends r_2 {
        Exception a();
    }

    interface b_2 extends r_2 {
    }
}
