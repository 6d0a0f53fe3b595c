package http;

/** A response as nexus reads it: status, status text and body. */
public interface HttpResult {
    int status();

    String statusText();

    Object body();
}
