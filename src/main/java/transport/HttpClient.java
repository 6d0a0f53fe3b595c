package transport;

import http.HttpRequest;
import http.HttpResponse;

/**
 * Runs one request and returns its status, message and body as text.
 */
public interface HttpClient {
    HttpResponse<String> execute(HttpRequest request) throws Exception;

    /** The client that nexus requests go through; a UrlConnectionClient unless another is set. */
    static HttpClient shared() {
        return Shared.client;
    }

    /** Null restores the default UrlConnectionClient. */
    static void setShared(HttpClient client) {
        Shared.client = client != null ? client : new UrlConnectionClient();
    }

    final class Shared {
        private static volatile HttpClient client = new UrlConnectionClient();

        private Shared() {
        }
    }
}
