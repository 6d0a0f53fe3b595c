package com.solretix.challenge;

import jose.JweException;

public final class Errors {
    /** An error that carries only its message. */
    public static class MessageException extends JweException {
        public MessageException(String message) {
            super(message);
        }
    }

    private Errors() { }
}
