package app.network;

import requests.Request;

/**
 * Receives the final result of a request. A status of -1 marks a non-HTTP error.
 */
public interface ResponseCallback {
	/**
	 * Called with the response resulting from a HTTP request.
	 *
	 * @param request the request object that was performed
	 * @param response the HTTP response result
	 */
	void onResponse(Request request, HttpResponse response);
}
