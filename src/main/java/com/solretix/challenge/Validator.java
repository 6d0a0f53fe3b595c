package com.solretix.challenge;

/** The field checks of a challenge response. */
public final class Validator {
    /** Not null and not only white space. */
    public static boolean hasContent(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /** Not null and at least one character. */
    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /** Not null and exactly {@code length} characters. */
    public static boolean hasLength(String value, int length) {
        return value != null && value.length() == length;
    }

    private Validator() { }
}
