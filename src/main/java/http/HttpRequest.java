/*
 * Holds one HTTP request made through its Builder: the URL, the method (GET unless set), a
 * RequestConfig and a body that may be null.
 */
package http;

import java.util.Collections;
import java.util.Map;

/** One HTTP request: URL, method, config (timeouts and headers) and an optional body. */
public final class HttpRequest {
    private final String url;
    private final String method;
    private final RequestConfig config;
    private final byte[] body;

    private HttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        // Without a config the request gets one with the builder defaults (both timeouts 15000, no
        // headers), so getConfig never returns null.
        config = builder.config != null ? builder.config : new RequestConfig.Builder().build();
        body = builder.body;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public RequestConfig getConfig() {
        return config;
    }

    /** Headers of the request itself, beside the config's; none are set through the builder. */
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /**
     * Returns the same array that was passed to the builder, or null when no body was set.
     */
    public byte[] getBody() {
        return body;
    }

    /**
     * Each setter replaces the earlier value and returns the builder, so calls can be chained.
     */
    public static final class Builder {
        private String url;
        private String method = "GET";
        private RequestConfig config;
        private byte[] body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder config(RequestConfig config) {
            this.config = config;
            return this;
        }

        public Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current fields, so one builder can
         * yield several requests.
         */
        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
