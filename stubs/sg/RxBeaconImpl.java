// Stand-in for the Riskified beacon (risk SDK, not on Maven Central): it keeps the shop, the session token and
// the logged requests, and makes no network call.
package sg;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RxBeaconImpl implements RxBeacon {
    private String shopDomain;
    private String sessionToken;
    private final List<String> requests = new ArrayList<>();

    @Override
    public synchronized void startBeacon(String shopDomain, String sessionToken, boolean debug, Context context) {
        this.shopDomain = shopDomain;
        this.sessionToken = sessionToken;
    }

    @Override
    public synchronized void updateSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    @Override
    public synchronized void logRequest(String request) {
        requests.add(request);
    }

    public synchronized String getShopDomain() {
        return shopDomain;
    }

    public synchronized String getSessionToken() {
        return sessionToken;
    }

    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }
}
