/*
 * Generates a 2048-bit RSA key pair in memory and returns its keys as single-line Base64 text,
 * with no line breaks because of NO_WRAP.
 */
package org.cocos2dx.javascript;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

/** Makes the RSA key pair of the local store and gives its keys as Base64 text. */
public class KeyStoreUtil {
    /**
     * Null until generateKey succeeds; each later call replaces it, so key strings read before
     * that call no longer match the current pair.
     */
    private static KeyPair keyPair = null;

    public static void generateKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Base64 of the private key's standard encoding, or empty text before any successful
     * generateKey.
     */
    public static String getPrivateKeyString() {
        return keyPair == null ? "" : Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
    }

    public static String getPublicKeyString() {
        return keyPair == null ? "" : Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
    }
}
