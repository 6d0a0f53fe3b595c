/*
 * Checked exception pairing a message with an HTTP status and a business code; httpStatus 0 means
 * no reply.
 */
package nexus;

public final class ApiException extends Exception {

    public final int httpStatus;
    public final int bizCode;

    public ApiException(String message, int httpStatus, int bizCode) {
        super(message);
        this.httpStatus = httpStatus;
        this.bizCode = bizCode;
    }
}
