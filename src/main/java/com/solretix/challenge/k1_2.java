package com.solretix.challenge;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import jose.JweException;
import jose.JweHeader;

/**
 * The legacy Concat KDF (one round) that derives the integrity (MAC) and encryption keys of the
 * "+" CBC-HMAC methods from the content master key.
 */
public final class k1_2 {
    /** The MAC key: the whole digest, as an HMAC key of the method's size. */
    public static SecretKey a(SecretKey key, JweHeader.KeyInfo keyInfo, byte[] epu, byte[] epv)
            throws JweException {
        int bits = keyInfo.cekBitLength;
        byte[] out = derive(key, keyInfo, bits, epu, epv, "Integrity");
        return new SecretKeySpec(out, "HMACSHA" + bits);
    }

    /** The encryption key: the first half of the digest, as an AES key. */
    public static SecretKey b(SecretKey key, JweHeader.KeyInfo keyInfo, byte[] epu, byte[] epv)
            throws JweException {
        int bits = keyInfo.cekBitLength / 2;
        byte[] out = derive(key, keyInfo, bits, epu, epv, "Encryption");
        return new SecretKeySpec(out, 0, bits / 8, "AES");
    }

    private static byte[] derive(SecretKey key, JweHeader.KeyInfo keyInfo, int keyBits,
                                 byte[] epu, byte[] epv, String label) throws JweException {
        try {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            in.write(AesHmacKeys.intToBytes(1));
            in.write(key.getEncoded());
            in.write(AesHmacKeys.intToBytes(keyBits));
            in.write(keyInfo.name.getBytes(c4_2.a));
            writeParty(in, epu);
            writeParty(in, epv);
            in.write(label.getBytes(c4_2.a));
            return MessageDigest.getInstance("SHA-" + keyInfo.cekBitLength).digest(in.toByteArray());
        } catch (Exception e) {
            throw new JweException("Couldn't derive the " + label + " key: " + e.getMessage(), e);
        }
    }

    private static void writeParty(ByteArrayOutputStream in, byte[] party) throws java.io.IOException {
        if (party == null) {
            in.write(AesHmacKeys.intToBytes(0));
        } else {
            in.write(AesHmacKeys.intToBytes(party.length));
            in.write(party);
        }
    }

    private k1_2() { }
}
