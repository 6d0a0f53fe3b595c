// Stand-in for Braintree's VenmoFlowResult under the obfuscated name the payment SDK calls (billing SDK,
// AAR only): venmo.VenmoFlowResult implements it.
package a6;

import com.braintreepayments.api.venmo.VenmoAccountNonce;

public interface v_2 {
    interface a_2 extends v_2 {
    }

    interface b_2 extends v_2 {
        Exception a();
    }

    interface c_2 extends v_2 {
        VenmoAccountNonce a();
    }
}
