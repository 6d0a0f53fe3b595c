/*
 * Builds HttpsURLConnection objects in layers: openConnection opens one, openConnectionWithHeaders
 * adds the caller's headers, and the two create methods set the request method on top. None of
 * them connects; that happens when the caller first reads or writes.
 */
package app.network;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/** Opens the HTTPS connections of {@link HttpClient}; subclasses set timeouts or TLS. */
public class ConnectionFactory {
    public HttpsURLConnection openConnection(String url) throws IOException {
        // The cast throws ClassCastException for a URL with the http scheme, because that opens a
        // plain HttpURLConnection.
        return (HttpsURLConnection) new URL(url).openConnection();
    }

    public HttpsURLConnection openConnectionWithHeaders(String url, Map<String, String> headers) throws IOException {
        HttpsURLConnection connection = openConnection(url);
        // A null map adds no headers.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    public HttpsURLConnection createConnection(String endpoint, Map<String, String> headers) throws IOException {
        HttpsURLConnection connection = openConnectionWithHeaders(endpoint, headers);
        connection.setRequestMethod("GET");
        return connection;
    }

    public HttpsURLConnection createOutputConnection(String endpoint, Map<String, String> headers) throws IOException {
        HttpsURLConnection connection = openConnectionWithHeaders(endpoint, headers);
        // Output is enabled so that the caller can write a request body.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // A Content-Type from the caller is kept; only a missing one becomes application/json.
        if (connection.getRequestProperty("Content-Type") == null) {
            connection.setRequestProperty("Content-Type", "application/json");
        }
        return connection;
    }
}
