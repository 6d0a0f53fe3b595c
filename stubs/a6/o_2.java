// Stand-in for Braintree's VenmoTokenizeResult under the obfuscated name the payment SDK calls (billing SDK,
// AAR only): venmo.VenmoTokenizeResult implements it.
package a6;

public interface o_2 {
    interface a_2 extends o_2 {
        Exception a();
    }

    interface b_2 extends o_2 {
    }
}
