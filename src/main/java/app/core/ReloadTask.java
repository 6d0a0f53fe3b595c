package app.core;

import app.network.RequestQueue;
import requests.Request;

/** Runnable that hands the request over to the request queue. */
public final class ReloadTask implements Runnable {
    /**
     * Both fields are fixed at construction; run() only passes them on to
     * RequestQueue.performRequestFor.
     */
    public final RequestQueue service;
    public final Request listener;

    public ReloadTask(RequestQueue service, Request listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Every call to run() passes the same queue and request again; nothing here prevents
        // repeats.
        RequestQueue.performRequestFor(service, listener);
    }
}
