package transport;

import http.HttpRequest;
import http.HttpResponse;

/**
 * Runs one request and returns its status, message and body as text.
 */
public interface HttpClient {
    HttpResponse<String> execute(HttpRequest request) throws Exception;
}
