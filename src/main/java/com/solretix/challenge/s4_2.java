/*
 * Decodes Base64URL text into bytes, removing any '=' padding before the URL decoder sees it.
 */
package com.solretix.challenge;

import java.util.Base64;

/** Base64URL decoding. */
public final class s4_2 {
    public static byte[] b(String base64Url) {
        return Base64.getUrlDecoder().decode(base64Url.replace("=", ""));
    }

    private s4_2() { }
}
