/*
 * Splits one shared secret into an HMAC key and an AES key, and also carries stateless static
 * helpers: parsing a Base64 certificate list, comparing byte arrays in constant time, inflating
 * raw DEFLATE data, checking that a point lies on a prime-field curve, AES/GCM decryption, and
 * big-endian int encoding. The key fields are filled only by the one-argument constructor. The
 * static helpers share no state with instances or with each other, except that gcmDecrypt builds
 * its cipher through createGcmCipher.
 */
package com.solretix.challenge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.jcip.annotations.ThreadSafe;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Derives an AES encryption and HMAC signing key from the same shared secret.
 * 
 */
@ThreadSafe
public final class AesHmacKeys {
    
    private SecretKey masterKey;
    
    
    /**
     * First half of the secret's bytes; null after the no-argument constructor.
     */
    public SecretKey macKey;

    /**
     * Second half of the secret's bytes, used as the AES key.
     */
    public SecretKey encKey;

    /**
     * Length in bytes of each half (16, 24 or 32), not of the whole secret.
     */
    public int keyLength;
     
    public AesHmacKeys() { }

    
    /**
     * Returns null for a null list; otherwise it wraps entries in order and stops at the first
     * null or non-String entry with a ParseException (offset 0) that names that index.
     */
    public static List<Encodings.Base64Value> decodeCertificates(final List<Object> x5c)  throws ParseException {
	    
	    if (x5c == null) {
		    
		    return null;
	    }
	    List<Encodings.Base64Value> chain = new LinkedList<Encodings.Base64Value>();
	    
	    for (int i=0; i < x5c.size(); i++) {
		    
		    Object o = x5c.get(i);
		    
		    if (o == null) {
			    
			    throw new ParseException("The X.509 certificate at position " + i + " must not be null", 0);
		    }
		    
		    if (! (o instanceof String))
			
			throw new ParseException("The X.509 certificate at position " + i + " must be encoded as a Base64 string", 0);
		    
		    chain.add(new Encodings.Base64Value((String)o));
	    }
	    return chain;
    }

    
    /**
     * Unequal lengths return false at once. Otherwise every byte pair is XORed into out with no
     * early exit, so the loop time does not depend on where a mismatch is; {1,2} vs {1,3} gives
     * out = 1, so the result is false.
     */
    public static boolean constantTimeEquals(final byte[] n, final byte[] m) {
	    if (n.length != m.length) {
		    return false;
	    }
	    int out = 0;
	    for (int i = 0; i < n.length; i++) {
		    out |= n[i] ^ m[i];
	    }
	    return out == 0;
    }

    /**
     * Inflater(true) expects raw DEFLATE with no zlib header or checksum. Reading in 1024-byte
     * chunks continues until read returns -1. The finally block closes the stream and calls end()
     * even if reading throws, releasing the inflater's native memory.
     */
    public static byte[] inflate(final byte[] deflated)
	    throws IOException {
	    InputStream in = null;
	    Inflater decompressor = null;

	    try {
		    decompressor = new Inflater(true);
		    in = new InflaterInputStream(new ByteArrayInputStream(deflated), decompressor);
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    byte[] buf = new byte[1024];

		    while (true) {
			    int n = in.read(buf);
			    if (n > 0)
				    out.write(buf, 0, n);
			    else
				    break;
		    }

		    return out.toByteArray();

	    } finally {

		    if (in != null)
			    in.close();

		    if (decompressor != null)
			    decompressor.end();
	    }
    }

    /**
     * Tests y² ≡ x³ + a·x + b (mod p). The cast requires a prime-field curve; a binary-field curve
     * throws ClassCastException.
     */
    public static boolean isOnCurve(BigInteger x, BigInteger y, ECParameterSpec paramSpec) {
	    EllipticCurve curve = paramSpec.getCurve();
	    BigInteger a = curve.getA();
	    BigInteger b = curve.getB();
	    BigInteger p = ((ECFieldFp) curve.getField()).getP();
	    return y.pow(2).mod(p).equals(x.pow(3).add(a.multiply(x)).add(b).mod(p));
    }

    /**
     * Bouncy Castle's GCM decryption reads the tag as the last 16 bytes of its input, so the
     * ciphertext and tag are joined first. getOutputSize leaves room for the plaintext only, and
     * doFinal checks the tag; a mismatch surfaces as CryptoException.
     */
    public static byte[] gcmDecrypt(final SecretKey encryptionKey,
		    				    final byte[] iv,
		    				    final byte[] cipherText,
		    				    final byte[] authenticatedData,
		    				    final byte[] authTag)
		    						   throws CryptoErrors.CryptoException {

	    // Prepare Bouncy Castle AES/GCM cipher
	    GCMBlockCipher cipher = createGcmCipher(encryptionKey, false, iv, authenticatedData);

	    // Collect input
	    byte[] authenticatedInput = new byte[cipherText.length + authTag.length];
	    System.arraycopy(cipherText, 0, authenticatedInput, 0, cipherText.length);
	    System.arraycopy(authTag, 0, authenticatedInput, cipherText.length, authTag.length);

	    // Decipher
	    byte[] output = new byte[cipher.getOutputSize(authenticatedInput.length)];
	    int processed = cipher.processBytes(authenticatedInput, 0, authenticatedInput.length, output, 0);
	    try {
		    cipher.doFinal(output, processed);
	    } catch (InvalidCipherTextException e) {
		    throw new CryptoErrors.CryptoException("Couldn't validate GCM authentication tag: " + e.getMessage(), e);
	    }
	    return output;
    }

    /**
     * Builds AES/GCM with a 128-bit tag, passing the key, IV and associated data through
     * AEADParameters.
     */
    private static GCMBlockCipher createGcmCipher(SecretKey encryptionKey,
		    					                  boolean forEncryption,
		    					                  byte[] iv,
		    					                  byte[] authenticatedData) {

	    AESEngine encryptionEngine = new AESEngine();
	    encryptionEngine.init(forEncryption, new KeyParameter(encryptionKey.getEncoded()));
	    GCMBlockCipher cipher = new GCMBlockCipher(encryptionEngine);
	    cipher.init(forEncryption, new AEADParameters(new KeyParameter(encryptionKey.getEncoded()), 128, iv, authenticatedData));
	    return cipher;
    }

    
    /**
     * A 32-byte secret gives HMAC-SHA256 on bytes 0–15 and AES on bytes 16–31. A 48-byte secret is
     * split 24/24, and a 64-byte secret 32/32. Any other length throws KeyLengthException.
     */
    public AesHmacKeys(final SecretKey secretKey)
	    throws CryptoErrors.KeyLengthException {

        masterKey = secretKey;

        byte[] key = secretKey.getEncoded();

        if (key.length == 32) {

	        macKey = new SecretKeySpec(key, 0, 16, "HMACSHA256");
	        encKey = new SecretKeySpec(key, 16, 16, "AES");
	        keyLength = 16;
        }
        else if (key.length == 48) {

	        macKey = new SecretKeySpec(key, 0, 24, "HMACSHA384");
	        encKey = new SecretKeySpec(key, 24, 24, "AES");
	        keyLength = 24;
        }
        else if (key.length == 64) {

	        macKey = new SecretKeySpec(key, 0, 32, "HMACSHA512");
	        encKey = new SecretKeySpec(key, 32, 32, "AES");
	        keyLength = 32;
        }
        else {
	        throw new CryptoErrors.KeyLengthException("Unsupported AES/CBC/PKCS5Padding/HMAC-SHA2 key " +
			        "length, must be 256, 384 or 512 bits");
        }
    }

    /**
     * Big-endian: 258 becomes {0,0,1,2}. The unsigned shift makes -1 become four 0xFF bytes.
     */
    public static byte[] intToBytes(final int n) {
	    byte[] blen = new byte[4];
	    blen[0] = (byte) (n >>> 24);
	    blen[1] = (byte) (n >>> 16);
	    blen[2] = (byte) (n >>> 8);
	    blen[3] = (byte) (n);
	    return blen;
    }
}
