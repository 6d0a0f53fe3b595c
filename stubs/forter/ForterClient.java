// Stand-in for the Forter fraud SDK's client (risk SDK, not on Maven Central): it keeps the actions the payment
// SDK hands it and sends nothing.
package forter;

import android.app.Application;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class ForterClient {
    private static final ForterClient INSTANCE = new ForterClient();

    private final List<String> actions = new ArrayList<>();

    public static ForterClient getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String key, String siteId, String mobileUid) {
    }

    public void setAccountUID(String accountId, String kind) {
    }

    public void onBecameActive(Application application) {
    }

    public synchronized void trackAction(ForterActionType type, String data) {
        actions.add(data == null ? type.name() : type.name() + " " + data);
    }

    public void onLocationChanged(Location location) {
    }

    /** The actions tracked so far, each as "TYPE" or "TYPE data". */
    public synchronized List<String> getActions() {
        return new ArrayList<>(actions);
    }
}
