/*
 * Holds one HTTP request's URL, callback, headers, retry count and timeout; subclasses supply only
 * the method through getMethod.
 */
package requests;

import app.core.HttpMethod;
import app.network.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/** A request for {@link app.network.RequestQueue}: its URL, headers, retry count and current timeout. */
public abstract class Request {
    private final String url;
    private final ResponseCallback callback;
    /**
     * Starts empty; setHeaders replaces this reference with the caller's own map.
     */
    private Map<String, String> headers = new HashMap<>();
    private int retryCount;
    private float timeout;

    protected Request(String url, ResponseCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public abstract HttpMethod getMethod();

    public String getUrl() {
        return url;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void addHeaders(Map<String, String> extra) {
        // Copies before merging so a map given to setHeaders is left unchanged; keys in extra win,
        // so {A:1} plus {A:2,B:3} gives {A:2,B:3}.
        Map<String, String> merged = new HashMap<>(headers);
        merged.putAll(extra);
        headers = merged;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Pre-increments and returns the new count, so the first call gives 1.
     */
    public int incrementRetryCount() {
        return ++retryCount;
    }

    public float getTimeout() {
        return timeout;
    }

    public void setTimeout(float timeout) {
        this.timeout = timeout;
    }
}
