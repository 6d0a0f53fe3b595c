package com.solretix.challenge;

/** How a request body is sent: JSON text or JOSE bytes. */
public enum MessageFormat {
    JSON,
    JOSE
}
