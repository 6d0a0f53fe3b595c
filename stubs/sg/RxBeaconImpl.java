// Stand-in for the Riskified beacon (risk SDK, not on Maven Central): its methods keep nothing and make no
// network call.
package sg;

import android.content.Context;

public class RxBeaconImpl implements RxBeacon {
    @Override
    public void startBeacon(String shopDomain, String sessionToken, boolean debug, Context context) {
    }

    @Override
    public void updateSessionToken(String sessionToken) {
    }

    @Override
    public void logRequest(String request) {
    }
}
