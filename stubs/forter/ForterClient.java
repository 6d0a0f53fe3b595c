// Stand-in for the Forter fraud SDK's client (risk SDK, not on Maven Central): it keeps what the payment SDK
// hands it (site, mobile uid, account, actions, location) and sends nothing.
package forter;

import android.app.Application;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class ForterClient {
    private static final ForterClient INSTANCE = new ForterClient();

    private String siteId;
    private String mobileUid;
    private String accountId;
    private String accountKind;
    private Location location;
    private final List<String> actions = new ArrayList<>();

    public static ForterClient getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application, String key, String siteId, String mobileUid) {
        this.siteId = siteId;
        this.mobileUid = mobileUid;
    }

    public synchronized void setAccountUID(String accountId, String kind) {
        this.accountId = accountId;
        this.accountKind = kind;
    }

    public void onBecameActive(Application application) {
    }

    public synchronized void trackAction(ForterActionType type, String data) {
        actions.add(data == null ? type.name() : type.name() + " " + data);
    }

    public synchronized void onLocationChanged(Location location) {
        this.location = location;
    }

    public synchronized String getSiteId() {
        return siteId;
    }

    public synchronized String getMobileUid() {
        return mobileUid;
    }

    public synchronized String getAccountId() {
        return accountId;
    }

    public synchronized String getAccountKind() {
        return accountKind;
    }

    public synchronized Location getLocation() {
        return location;
    }

    /** The actions tracked so far, each as "TYPE" or "TYPE data". */
    public synchronized List<String> getActions() {
        return new ArrayList<>(actions);
    }
}
