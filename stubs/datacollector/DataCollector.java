// Stand-in for Braintree's device-data collector (billing SDK, AAR only). With no fraud service to
// reach, collection answers Failure on the main looper; only a test's own call may set the device
// data it answers instead (setDeviceData).
package datacollector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DataCollector {
    private static String deviceData;

    public interface Callback {
        void onDataCollectorResult(DataCollectorResult result);
    }

    public DataCollector(Context context, String authorization) {
    }

    /** Only a test's own call sets the device data (a JSON text) that collection answers. */
    public static void setDeviceData(String data) {
        deviceData = data;
    }

    public void collectDeviceData(Context context, DataCollectorRequest request, final Callback callback) {
        final String data = deviceData;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onDataCollectorResult(data == null
                        ? new DataCollectorResult.Failure(new Exception("Device data collection is unavailable"))
                        : new DataCollectorResult.Success(data));
            }
        });
    }
}
