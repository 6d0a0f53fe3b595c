/*
 * Added as a response handler by EventApiClient; onResponse reads the request URL, status code and
 * response body into message builders.
 */
package sdk.events;

import app.network.HttpResponse;
import app.network.ResponseCallback;

import requests.Request;

public final class ResponseLogger implements ResponseCallback {
    @Override
    public void onResponse(final Request request, HttpResponse response) {
        new StringBuilder("\nRequest to [").append(request.getUrl()).append("] \n got response code from the server: ").append(response.getStatusCode());
        new StringBuilder("Server response: ").append(response.getBody()).append("\n");
    }
}
