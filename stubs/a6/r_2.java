// Stand-in for Braintree's VenmoLaunchResult under the obfuscated name the payment SDK calls (billing SDK,
// AAR only): venmo.VenmoLaunchResult implements it.
package a6;

public interface r_2 {
    interface a_2 extends r_2 {
        Exception a();
    }

    interface b_2 extends r_2 {
    }

    interface c_2 extends r_2 {
    }
}
