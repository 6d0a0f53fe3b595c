/*
 * Checks the JWE content decryptors and the decompressor. AesCbcHmacDecrypt runs on fixed key, IV,
 * ciphertext, AAD and tag arrays with a known plaintext, AesGcmDecrypt on output made by the JDK's
 * own AES/GCM cipher, and both must throw JweException once a single tag bit is flipped.
 * JweDecompressor must inflate only when the header carries zip DEF.
 */
package crypto.jwe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.solretix.challenge.CryptoErrors;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jose.JweException;
import jose.JweHeader;

import org.junit.Test;

public class JweDecryptTest {
    /**
     * Takes ints so unsigned byte values can be written directly; the cast wraps, so 211 becomes
     * -45.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void cbcHmacDecryptsTheRfc7516AppendixBExample() throws Exception {
        SecretKey key = new SecretKeySpec(bytes(4, 211, 31, 197, 84, 157, 252, 254, 11, 100, 157, 250,
                63, 170, 106, 206, 107, 124, 212, 45, 111, 107, 9, 219, 200, 177, 0, 240, 143, 156, 44, 207), "AES");
        byte[] iv = bytes(3, 22, 60, 12, 43, 67, 104, 105, 108, 108, 105, 99, 111, 116, 104, 101);
        byte[] cipherText = bytes(40, 57, 83, 181, 119, 33, 133, 148, 198, 185, 243, 24, 152, 230, 6, 75,
                129, 223, 127, 19, 210, 82, 183, 230, 168, 33, 215, 104, 143, 112, 56, 102);
        byte[] tag = bytes(83, 73, 191, 98, 104, 205, 211, 128, 201, 189, 199, 133, 32, 38, 194, 85);
        byte[] aad = "eyJhbGciOiJBMTI4S1ciLCJlbmMiOiJBMTI4Q0JDLUhTMjU2In0".getBytes(StandardCharsets.US_ASCII);

        byte[] plain = AesCbcHmacDecrypt.decryptRaw(key, iv, cipherText, aad, tag, null, null);
        assertEquals("Live long and prosper.", new String(plain, StandardCharsets.US_ASCII));

        // Flipping the lowest bit of the first tag byte must make the MAC check fail instead of
        // yielding altered plaintext.
        tag[0] ^= 1;
        JweException e = assertThrows(JweException.class,
                () -> AesCbcHmacDecrypt.decryptRaw(key, iv, cipherText, aad, tag, null, null));
        assertEquals("MAC check failed", e.getMessage());

        // A 20-byte key is refused with KeyLengthException, which is a JweException subtype.
        JweException badKey = assertThrows(CryptoErrors.KeyLengthException.class, () -> AesCbcHmacDecrypt.decryptRaw(
                new SecretKeySpec(new byte[20], "AES"), iv, cipherText, aad, tag, null, null));
    }

    @Test
    public void gcmDecryptsWhatTheJdkEncryptedAndRefusesAnAlteredTag() throws Exception {
        SecretKey key = new SecretKeySpec(new byte[16], "AES");
        byte[] iv = new byte[12];
        byte[] aad = "header".getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        cipher.updateAAD(aad);
        byte[] sealed = cipher.doFinal("secret text".getBytes(StandardCharsets.UTF_8));
        // With a 128-bit tag the JDK appends 16 tag bytes after the ciphertext, so the sealed
        // array is split there into the separate arguments the JWE decryptor takes.
        byte[] cipherText = Arrays.copyOf(sealed, sealed.length - 16);
        byte[] tag = Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length);

        assertEquals("secret text", new String(
                AesGcmDecrypt.decryptAesGcm(key, iv, cipherText, aad, tag, null), StandardCharsets.UTF_8));
        tag[15] ^= 1;
        assertThrows(JweException.class, () -> AesGcmDecrypt.decryptAesGcm(key, iv, cipherText, aad, tag, null));
    }

    @Test
    public void decompressInflatesOnlyWhenTheHeaderNamesDeflate() throws Exception {
        byte[] text = "compressed plain text, compressed plain text".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // The true flag produces raw deflate output with no zlib header or checksum, and that is
        // the form the decompressor must inflate.
        try (DeflaterOutputStream out = new DeflaterOutputStream(raw, new Deflater(Deflater.DEFAULT_COMPRESSION, true))) {
            out.write(text);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("enc", "A128GCM");
        params.put("zip", "DEF");
        assertArrayEquals(text, JweDecompressor.decompress(new JweHeader(params), raw.toByteArray()));

        params.remove("zip");
        byte[] input = raw.toByteArray();
        // Without zip the input comes back as the very same array, not a copy.
        assertSame(input, JweDecompressor.decompress(new JweHeader(params), input));
    }
}
