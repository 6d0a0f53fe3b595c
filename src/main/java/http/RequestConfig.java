/*
 * Holds the connect and read timeouts and the ordered headers of a request, filled in through its
 * Builder.
 */
package http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Timeouts and headers applied to a request. */
public final class RequestConfig {
    private final int connectTimeout;
    private final int readTimeout;
    private final Map<String, String> headers;

    private RequestConfig(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        // Copies the builder's headers into a new ordered map and wraps it read-only, so later
        // header calls on the same builder leave configs already built unchanged.
        headers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headers));
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static final class Builder {
        /**
         * The builder has no setter for either timeout, so every config keeps 15000 for both.
         */
        private int connectTimeout = 15000;
        private int readTimeout = 15000;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder header(String name, String value) {
            // A repeated name replaces the earlier value but keeps its first position in the
            // order.
            headers.put(name, value);
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
