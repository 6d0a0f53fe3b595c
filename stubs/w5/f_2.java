// Stand-in for Braintree's device-data result under the obfuscated name the payment code calls
// (billing SDK, AAR only): datacollector.DataCollectorResult implements it.
package w5;

public interface f_2 {
    interface a_2 extends f_2 {
        Exception a();
    }

    interface b_2 extends f_2 {
        String a();
    }
}
