package com.solretix.challenge;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The character set of the JOSE texts. */
public final class c4_2 {
    public static final Charset a = StandardCharsets.UTF_8;

    private c4_2() { }
}
