/*
 * Carries the status code, status message and typed body of one HTTP exchange, read through the
 * HttpResult accessors.
 */
package http;

/** Status, status message and body of one HTTP exchange. */
public final class HttpResponse<T> implements HttpResult {
    private final int status;
    private final String message;
    private final T body;

    public HttpResponse(int status, String message, T body) {
        this.status = status;
        this.message = message;
        this.body = body;
    }

    @Override
    public int status() {
        return status;
    }

    @Override
    public String statusText() {
        return message;
    }

    /**
     * Narrows HttpResult's Object body to the type parameter.
     */
    @Override
    public T body() {
        return body;
    }
}
