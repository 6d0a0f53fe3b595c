package app.core;

import app.network.ConnectionCallback;
import app.network.RequestQueue;
import requests.Request;
import javax.net.ssl.HttpsURLConnection;

/**
 * ConnectionCallback implementation that passes the configured connection
 * together with the request back to the request queue.
 */
public final class ConnectionSetup extends ConnectionCallback {
    public final RequestQueue service;
    public final Request listener;

    public ConnectionSetup(RequestQueue service, Request listener) {
        this.service = service;
        this.listener = listener;
    }

    /**
     * Forwards the configured connection with the stored queue and request, because
     * configureTimeouts is static and takes the queue explicitly.
     */
    @Override
    public void onConnectionConfigured(HttpsURLConnection conn) {
        RequestQueue.configureTimeouts(this.service, conn, this.listener);
    }
}
