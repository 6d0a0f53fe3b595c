// Stand-in for Braintree's PayPal tokenize result under the obfuscated name the payment SDK calls
// (billing SDK, AAR only): paypal.TokenizeResult implements it.
package x5;

import com.braintreepayments.api.paypal.PayPalAccountNonce;

public interface z_2 {
    interface a_2 extends z_2 {
    }

    interface b_2 extends z_2 {
        Exception a();
    }

    interface c_2 extends z_2 {
        PayPalAccountNonce a();
    }
}
