// Stand-in for Braintree's PayPal return result under the obfuscated name the payment SDK calls
// (billing SDK, AAR only): paypal.PayPalAuthResult implements it.
package x5;

public interface t_2 {
    interface a_2 extends t_2 {
        Exception a();
    }

    interface b_2 extends t_2 {
    }

    interface c_2 extends t_2 {
    }
}
