package com.solretix.challenge;

public final class Encodings {
    /** A Base64-encoded value (standard alphabet), kept as its text. */
    public static class Base64Value {
        public final String value;

        public Base64Value(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private Encodings() { }
}
