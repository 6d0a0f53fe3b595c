package app.core;

/**
 * HTTP request method.
 */
public enum HttpMethod {
    /**
     * Only these two methods can be represented by this type.
     */
    GET, POST
}
