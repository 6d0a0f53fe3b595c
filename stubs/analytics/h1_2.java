// Stand-in for Braintree's UserCanceledException under the name the payment SDK calls (billing SDK,
// AAR only): the error of a flow that the buyer cancelled.
package analytics;

public class h1_2 extends Exception {
    public h1_2(String message) {
        super(message);
    }
}
