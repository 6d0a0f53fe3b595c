/*
 * Gives a user agent that is never null: the WebView default if it is non-empty, else the
 * http.agent property, else "".
 */
package withdraw.sdk;

import android.content.Context;
import android.webkit.WebSettings;

/** The WebView's default user agent, else the http.agent property. */
public final class UserAgentProvider {
    public static final UserAgentProvider instance = new UserAgentProvider();

    public String getUserAgent(Context context) {
        try {
            // Any exception from this lookup is ignored, and the system property is used instead.
            String agent = WebSettings.getDefaultUserAgent(context);
            if (agent != null && !agent.isEmpty()) {
                return agent;
            }
        } catch (Exception ignored) {
        }
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }
}
