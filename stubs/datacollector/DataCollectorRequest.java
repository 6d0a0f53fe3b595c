// Stand-in for Braintree's device-data request (billing SDK, AAR only).
package datacollector;

public class DataCollectorRequest {
    private final boolean hasUserLocationConsent;

    public DataCollectorRequest(boolean hasUserLocationConsent) {
        this.hasUserLocationConsent = hasUserLocationConsent;
    }
}
