package sdk.events;

import requests.Request;

/** The client's default request interceptor: it leaves the request as it is. */
public final class RequestInterceptor {
    public static void intercept(Request request) {
    }
}
