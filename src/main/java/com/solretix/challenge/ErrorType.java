package com.solretix.challenge;

/** The kind of failure HttpTransport reports to handleError. */
public enum ErrorType {
    SOCKET_TIMEOUT_EXCEPTION,
    PROTOCOL_EXCEPTION,
    MALFORMED_URL_EXCEPTION,
    IO_EXCEPTION
}
