// Stand-in for Braintree's device-data collector under the obfuscated name the payment code calls
// (billing SDK, AAR only): a thin subclass of datacollector.DataCollector.
package w5;

import android.content.Context;

import datacollector.DataCollector;

public class b_2 extends DataCollector {
    public interface ResultCallback {
        void a(f_2 result);
    }

    public b_2(Context context, String authorization) {
        super(context, authorization);
    }

    public void b(Context context, e_2 request, ResultCallback callback) {
        collectDeviceData(context, request, callback::a);
    }
}
