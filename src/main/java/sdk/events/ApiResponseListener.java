/*
 * Forwards each response to every handler in client.responseHandlers, passing the same request and
 * response unchanged.
 */
package sdk.events;

import app.network.HttpResponse;
import app.network.ResponseCallback;

import requests.Request;

/** Hands each event response to the client's response handlers, in order. */
public final class ApiResponseListener implements ResponseCallback {
    private final EventApiClient client;

    public ApiResponseListener(EventApiClient client) {
        this.client = client;
    }

    @Override
    public void onResponse(Request request, HttpResponse response) {
        // Each handler is cast to ResponseCallback; they run in the collection's iteration order
        // on the calling thread.
        for (Object handler : client.responseHandlers) {
            ((ResponseCallback) handler).onResponse(request, response);
        }
    }
}
