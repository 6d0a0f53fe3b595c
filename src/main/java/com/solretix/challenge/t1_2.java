/*
 * Builds a MAC for the named algorithm, either from the given provider or, when none is passed,
 * from the installed providers, and initialises it with the key. Any failure is rethrown as a
 * JweException.
 */
package com.solretix.challenge;

import java.security.Provider;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

import jose.JweException;

/** Creates an initialised MAC. */
public final class t1_2 {
    public static Mac a(String alg, SecretKey key, Provider provider) throws JweException {
        try {
            Mac mac = provider != null ? Mac.getInstance(alg, provider) : Mac.getInstance(alg);
            mac.init(key);
            return mac;
        } catch (Exception e) {
            throw new JweException("Couldn't create " + alg + " MAC: " + e.getMessage(), e);
        }
    }

    private t1_2() { }
}
