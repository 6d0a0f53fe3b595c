/*
 * Opens HTTPS connections with timeouts and optional gzip settings taken from the shared config.
 * The connect timeout is fixed when the factory is built, so later config changes are not seen.
 */
package sdk.events;

import app.network.ConnectionFactory;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class TimeoutConnectionFactory extends ConnectionFactory {
    private static final int defaultConnectTimeout = 15000;
    /**
     * 15000 ms is used when SdkCore has no config at construction.
     */
    public int connectTimeout = defaultConnectTimeout;

    public TimeoutConnectionFactory() {
        SdkCore sdk = SdkCore.getInstance();
        settings.SdkConfig config = sdk.getConfig();
        if (config != null) {
            this.connectTimeout = config.getConnectTimeout();
        }
    }

    @Override
    public HttpsURLConnection openConnection(String eventEndpoint) throws IOException {
        HttpsURLConnection connection = super.openConnection(eventEndpoint);
        connection.setConnectTimeout(this.connectTimeout);
        // The read timeout is always 20000 ms, regardless of config.
        connection.setReadTimeout(20000);
        return connection;
    }

    @Override
    public HttpsURLConnection openConnectionWithHeaders(String endpoint, Map headers) throws IOException {
        HttpsURLConnection connection = super.openConnectionWithHeaders(endpoint, headers);
        SdkCore sdk = SdkCore.instance;
        settings.SdkConfig config;
        synchronized (sdk) {
            config = sdk.config;
        }

        // When gzip is enabled, the body is marked as gzip-encoded and streamed in chunks; a chunk
        // length of 0 selects the default chunk size.
        if (config != null && config.isGzipEnabled()) {
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setChunkedStreamingMode(0);
        }

        return connection;
    }
}
