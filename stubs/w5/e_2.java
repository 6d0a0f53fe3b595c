// Stand-in for Braintree's device-data request under the obfuscated name the payment code calls
// (billing SDK, AAR only): a thin subclass of datacollector.DataCollectorRequest.
package w5;

import datacollector.DataCollectorRequest;

public class e_2 extends DataCollectorRequest {
    public e_2(boolean hasUserLocationConsent) {
        super(hasUserLocationConsent);
    }
}
