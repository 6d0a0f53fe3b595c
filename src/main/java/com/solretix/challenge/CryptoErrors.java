/*
 * Groups the challenge SDK's crypto error types in a class that cannot be instantiated.
 * KeyLengthException extends CryptoException, which extends JweException, so catching either
 * superclass also catches it.
 */
package com.solretix.challenge;

import jose.JweException;

public final class CryptoErrors {
    public static class CryptoException extends JweException {
        public CryptoException(String message) {
            super(message);
        }

        public CryptoException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class KeyLengthException extends CryptoException {
        public KeyLengthException(String message) {
            super(message);
        }
    }

    private CryptoErrors() { }
}
