package com.solretix.challenge;

public final class Models {
    /** A UI element that listens to a challenge's state. */
    public static class Element {
    }

    private Models() { }
}
