// Stand-in for the Riskified beacon interface (risk SDK, not on Maven Central).
package sg;

import android.content.Context;

public interface RxBeacon {
    void startBeacon(String shopDomain, String sessionToken, boolean debug, Context context);

    void updateSessionToken(String sessionToken);

    void logRequest(String request);
}
