// Stand-in for Braintree's VenmoLaunchRequest under the obfuscated name the payment SDK calls (billing SDK,
// AAR only): venmo.VenmoLaunchRequest implements it.
package a6;

public interface t_2 {
    interface a_2 extends t_2 {
        Exception a();
    }

    interface b_2 extends t_2 {
    }
}
