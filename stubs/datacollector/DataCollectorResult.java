// Stand-in for Braintree's device-data result (billing SDK, AAR only); it is also the payment SDK's
// obfuscated w5.f_2.
package datacollector;

public abstract class DataCollectorResult implements w5.f_2 {
    private DataCollectorResult() {
    }

    public static final class Success extends DataCollectorResult implements w5.f_2.b_2 {
        private final String deviceData;

        Success(String deviceData) {
            this.deviceData = deviceData;
        }

        public String getDeviceData() {
            return deviceData;
        }

        public String a() {
            return deviceData;
        }
    }

    public static final class Failure extends DataCollectorResult implements w5.f_2.a_2 {
        private final Exception error;

        Failure(Exception error) {
            this.error = error;
        }

        public Exception getError() {
            return error;
        }

        public Exception a() {
            return error;
        }
    }
}
