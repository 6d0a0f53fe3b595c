package com.solretix.a;

import javax.crypto.SecretKey;

/** A key whose bytes are used as an AES key, whatever algorithm the wrapped key names. */
public final class t1_2$a implements SecretKey {
    private final SecretKey key;

    public t1_2$a(SecretKey key) {
        this.key = key;
    }

    @Override
    public String getAlgorithm() {
        return "AES";
    }

    @Override
    public String getFormat() {
        return key.getFormat();
    }

    @Override
    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
