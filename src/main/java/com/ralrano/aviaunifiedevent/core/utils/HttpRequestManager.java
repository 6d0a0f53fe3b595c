/*
 * Fetches a URL with a blocking GET using 2-second connect and read timeouts. It parses the body
 * as a JSON object and reports the outcome through RequestJsonCallback on the calling thread.
 */
package com.ralrano.aviaunifiedevent.core.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import util.StreamUtils;

/** GETs a JSON object and hands it to the callback on the calling thread. */
public class HttpRequestManager {
    public static void fetchRemoteConfig(String url, AviaUnifiedEventCallback.RequestJsonCallback callback) {
        HttpURLConnection connection = null;
        JSONObject result;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // On a non-200 status, the callback gets the code and the status-line message,
                // which may be null.
                callback.onFailure(code, connection.getResponseMessage());
                return;
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = StreamUtils.readString(in);
            }
            // A body that is not a JSON object throws JSONException, which is reported with code
            // -1.
            result = new JSONObject(body);
        } catch (Exception e) {
            // -1 marks a failure with no HTTP status; a null exception message arrives as the text
            // "null".
            callback.onFailure(-1, String.valueOf(e.getMessage()));
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // onSuccess runs after the finally block has disconnected, outside the try, so an
        // exception it throws is not turned into onFailure.
        callback.onSuccess(result);
    }
}
