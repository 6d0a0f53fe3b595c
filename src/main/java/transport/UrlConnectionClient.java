/*
 * Sends real HTTP requests through HttpURLConnection. execute applies the timeouts and method from
 * the request, sets headers, writes a POST body, and then reads the status, message and body
 * before closing the stream and disconnecting. The User-Agent is the WebView default, cached in a
 * static field shared by all instances. It is loaded only on the main thread, so requests made off
 * the main thread before it is cached carry no User-Agent unless a header map supplies one.
 */
package transport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;

import http.HttpRequest;
import http.HttpResponse;
import http.RequestConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import util.StreamUtils;

public final class UrlConnectionClient implements HttpClient {
    private final Context context;
    /**
     * Null means the value has not been loaded yet. An empty string means loading finished but no
     * value was available, and the header is then skipped.
     */
    private static volatile String userAgentCache;

    /**
     * Without a context this instance never loads the User-Agent itself. It still uses the cache
     * if an instance built with a context has filled it.
     */
    public UrlConnectionClient() {
        this.context = null;
    }

    public UrlConnectionClient(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        // Starts loading early, so later requests on worker threads can find the cache already
        // filled.
        prefetchUserAgent();
    }

    @Override
    public HttpResponse<String> execute(HttpRequest request) throws Exception {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            RequestConfig requestConfig = request.getConfig();
            connection.setConnectTimeout(requestConfig.getConnectTimeout());
            connection.setReadTimeout(requestConfig.getReadTimeout());
            connection.setRequestMethod(request.getMethod());
            applyHeaders(connection, request);
            writeBody(connection, request);
            int status = connection.getResponseCode();
            String message = connection.getResponseMessage();
            // A non-2xx status does not throw; the error stream is read into the response, and
            // callers must check the status.
            inputStream = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
            String body = StreamUtils.readString(inputStream);
            return new HttpResponse<String>(status, message, body);
        } finally {
            StreamUtils.close(inputStream);
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Headers are applied in order: Accept, User-Agent, config headers, then request headers.
     * setRequestProperty replaces a value already set for the same key, so per-request headers
     * override config headers, and either can replace the Accept and User-Agent set here.
     */
    private void applyHeaders(HttpURLConnection connection, HttpRequest request) {
        connection.setRequestProperty("Accept", "*/*");
        String userAgent = resolveUserAgent();
        if (!userAgent.isEmpty()) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        RequestConfig requestConfig = request.getConfig();
        if (requestConfig.getHeaders() != null) {
            for (Map.Entry<String, String> entry : requestConfig.getHeaders().entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    private String resolveUserAgent() {
        String cache = userAgentCache;
        if (cache != null) return cache;
        // Off the main thread this returns "" without caching anything, so a later call on the
        // main thread can still load the value.
        if (context == null || Looper.myLooper() != Looper.getMainLooper()) return "";
        return loadDefaultUserAgent();
    }

    /**
     * Checks the cache again under the class lock, so concurrent callers load the value only once.
     * A failure or null result is stored as "", so it is never retried.
     */
    private String loadDefaultUserAgent() {
        synchronized (UrlConnectionClient.class) {
            if (userAgentCache != null) return userAgentCache;
            try {
                String defaultUserAgent = WebSettings.getDefaultUserAgent(context);
                userAgentCache = defaultUserAgent == null ? "" : defaultUserAgent;
            } catch (Exception ignored) {
                userAgentCache = "";
            }
            return userAgentCache;
        }
    }

    private void prefetchUserAgent() {
        if (context == null || userAgentCache != null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadDefaultUserAgent();
        } else {
            // Off the main thread, the load is posted to the main looper instead of running here.
            new Handler(Looper.getMainLooper()).post(this::loadDefaultUserAgent);
        }
    }

    private static void writeBody(HttpURLConnection connection, HttpRequest request) throws Exception {
        // Any method other than POST, or a null body, sends nothing.
        if (!"POST".equalsIgnoreCase(request.getMethod()) || request.getBody() == null) {
            return;
        }
        connection.setDoOutput(true);
        connection.setDoInput(true);
        try (OutputStream outputStream = connection.getOutputStream()) {
            outputStream.write(request.getBody());
            outputStream.flush();
        }
    }
}
