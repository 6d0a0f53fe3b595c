/*
 * A response callback for event requests that ignores successful responses and logs any other as
 * an error, with the request URL and status code; nothing is thrown.
 */
package sdk.events;

import app.core.SdkLogger;
import app.network.HttpResponse;
import app.network.ResponseCallback;

import requests.Request;

/** Reports an event request that did not succeed. */
public final class ResponseStatusHandler implements ResponseCallback {
    @Override
    public void onResponse(Request request, HttpResponse response) {
        if (!response.isSuccessful()) {
            SdkLogger.error("ForterAPIClient", "Event request to " + request.getUrl() + " failed with status " + response.getStatusCode());
        }
    }
}
