/*
 * Sends report bodies as asynchronous JSON POSTs on a shared pool of daemon threads, and runs
 * blocking GETs whose outcome is written into a result holder the caller passes in. Both paths
 * open connections through open, which applies an optional TLS socket factory, 15-second timeouts
 * and no caching. Both read the reply through readBody, which switches to the error stream for
 * status 400 and above. Each path tells HttpHelper whether the network answered: any HTTP response
 * counts as reached, and a thrown exception is handed over for it to judge.
 */
package com.fenrevel.onedata.android.net;

import com.fenrevel.onedata.android.utils.ODCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** 基于 HttpURLConnection 的请求实现：异步 POST 上报，同步 GET 拉取配置。 */
public class HttpService implements RemoteService {
    /**
     * Used in open as both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 15_000;
    /**
     * A cached pool reuses idle threads and creates new ones on demand, so concurrent uploads
     * don't queue behind one another; daemon threads don't keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "OneData-Http");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void performRequestAsync(String url, String jsonBody, SSLSocketFactory factory, AsyncCallback callback) {
        // Everything below, including both callback methods, runs on a pool thread rather than the
        // caller's thread.
        EXECUTOR.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = open(url, factory);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body is encoded as UTF-8 to match the charset in the Content-Type header; a
                // null jsonBody throws here and is reported through onFailure.
                byte[] body = jsonBody.getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                int status = conn.getResponseCode();
                String response = readBody(conn, status);
                // Any status, 4xx and 5xx included, proves the server was reached, so the probe is
                // marked before the status is judged.
                HttpHelper.markNetworkProbeResult(true);
                // Only exactly 200 counts as success; any other code, 204 included, goes to
                // onFailure as a ServiceUnavailableException carrying the status and body.
                if (status == HttpURLConnection.HTTP_OK) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(new ServiceUnavailableException(status, response));
                }
            } catch (Exception e) {
                // Connection, timeout, TLS and read errors end up here.
                HttpHelper.markNetworkProbeFromException(e);
                callback.onFailure(e);
            } finally {
                // Disconnect runs on both success and failure once a connection object exists.
                if (conn != null) conn.disconnect();
            }
        });
    }

    /** 同步 GET；每次调用都会重置并填写 result 的三个字段。 */
    public void performGetRequest(String url, HashMap<String, String> params, SSLSocketFactory factory,
                                  ODCallback.NetCallbackResult result) {
        // The holder is reset first, so a reused holder keeps nothing from an earlier call; -1
        // means no HTTP status was obtained.
        result.setReturnCode(-1);
        result.setSuccessResult("");
        result.setErrorMessage("");
        HttpURLConnection conn = null;
        try {
            StringBuilder full = new StringBuilder(url);
            if (params != null && !params.isEmpty()) {
                char sep = url.contains("?") ? '&' : '?';
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // String.valueOf turns a null value into the text "null".
                    full.append(sep)
                            .append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                    // Every pair after the first is joined with '&'.
                    sep = '&';
                }
            }
            conn = open(full.toString(), factory);
            conn.setRequestMethod("GET");
            int status = conn.getResponseCode();
            String body = readBody(conn, status);
            // Any response marks the network as reached, before the status decides success.
            HttpHelper.markNetworkProbeResult(true);
            result.setReturnCode(status);
            if (status == HttpURLConnection.HTTP_OK) {
                result.setSuccessResult(body);
            } else {
                // On a non-200 status, successResult stays empty; for example, status 404 with
                // body X gives "HTTP 404: X".
                result.setErrorMessage("HTTP " + status + ": " + body);
            }
        } catch (Exception e) {
            HttpHelper.markNetworkProbeFromException(e);
            // -1 again means no usable status; the message is the exception's simple class name
            // and its message, which may be "null".
            result.setReturnCode(-1);
            result.setErrorMessage(e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url, SSLSocketFactory factory) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The factory is applied only to HTTPS connections and is ignored for plain http URLs.
        if (factory != null && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(factory);
        }
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // With caching off, every request reaches the server.
        conn.setUseCaches(false);
        return conn;
    }

    private static String readBody(HttpURLConnection conn, int status) throws IOException {
        // For 4xx and 5xx, getInputStream throws, so the error body is read from getErrorStream
        // instead.
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        // getErrorStream returns null when there is no error body, and that becomes an empty
        // string.
        if (in == null) return "";
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Bytes are gathered in full before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
