package crypto.jwe;

import com.solretix.challenge.AesHmacKeys;
import com.solretix.challenge.c4_2;
import com.solretix.challenge.k1_2;
import com.solretix.challenge.s4_2;
import com.solretix.challenge.t1_2;

import jose.JweException;
import jose.JweHeader;
import joseutil.Base64UrlValue;

import java.nio.ByteBuffer;
import java.security.Provider;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.jcip.annotations.ThreadSafe;

/** Decryption with AES/CBC and HMAC authentication. */
@ThreadSafe
public class AesCbcHmacDecrypt {
  /**
   * Decrypts with AES/CBC after checking the HMAC over the compact serialisation parts.
   *
   * @param header The JWE header. Must not be {@code null}.
   * @param key The symmetric key. Must not be {@code null}.
   * @param encryptedKey The encrypted key. Must not be {@code null}.
   * @param iv The initialisation vector. Must not be {@code null}.
   * @param cipherText The cipher text. Must not be {@code null}.
   * @param authTag The authentication tag. Must not be {@code null}.
   * @param contentEncProvider The optional Java security provider for the content encryption JCA,
   *     {@code null} if not specified.
   * @param macProvider The optional Java security provider for the MAC JCA, {@code null} if not
   *     specified.
   * @return The plain text.
   * @throws JweException If the MAC check fails or decryption fails.
   */
  public static byte[] decryptCbcHmac(
      final JweHeader header,
      final SecretKey key,
      final Base64UrlValue encryptedKey,
      final Base64UrlValue iv,
      final Base64UrlValue cipherText,
      final Base64UrlValue authTag,
      final Provider contentEncProvider,
      final Provider macProvider)
      throws JweException {

    // These stay null when epu or epv is absent or not a string.
    byte[] apu = null;
    byte[] apv = null;

    if (header.params.get("epu") instanceof String) {
      apu = s4_2.b(new Base64UrlValue((String) header.params.get("epu")).value);
    }

    if (header.params.get("epv") instanceof String) {
      apv = s4_2.b(new Base64UrlValue((String) header.params.get("epv")).value);
    }

    SecretKey macKey = k1_2.a(key, header.keyInfo, apu, apv);

    byte[] aad;

    // The received encoding is preferred so the MAC covers the same bytes the sender signed.
    Base64UrlValue encodedHeader = header.encodedHeader;

    if (encodedHeader == null) {
      encodedHeader = Base64UrlValue.encode(header.toString());
    }

    // MAC input: header "." encrypted key "." iv "." cipher text
    aad =
        new StringBuilder()
            .append(encodedHeader.toString())
            .append(".")
            .append(encryptedKey.toString())
            .append(".")
            .append(iv.toString())
            .append(".")
            .append(cipherText.toString())
            .toString()
            .getBytes(c4_2.a);

    Mac mac = t1_2.a(macKey.getAlgorithm(), macKey, macProvider);

    mac.update(aad);

    byte[] mac2 = mac.doFinal();

    byte[] T = s4_2.b(authTag.value);

    // The tag is verified before any decryption, so altered ciphertext never reaches the CBC
    // padding check.
    if (!AesHmacKeys.constantTimeEquals(T, mac2)) {
      throw new JweException("MAC check failed");
    }

    // The encryption key is derived separately from the MAC key, using the same header parameters.
    SecretKey encKey = k1_2.b(key, header.keyInfo, apu, apv);

    return aesCbcDecrypt(
        encKey, s4_2.b(iv.value), s4_2.b(cipherText.value), contentEncProvider);
  }

  private static byte[] aesCbcDecrypt(
      final SecretKey key,
      final byte[] iv,
      final byte[] cipher,
      final Provider jcaProvider)
      throws JweException {

    Cipher aes = createCipher(key, false, iv, jcaProvider);

    try {
      return aes.doFinal(cipher);

    } catch (Exception e) {
      // Every cipher failure, including bad padding, is reported as a JweException carrying the
      // cause's message.
      throw new JweException(e.getMessage(), e);
    }
  }

  private static Cipher createCipher(
      final SecretKey key,
      final boolean isEncryption,
      final byte[] iv,
      final Provider jcaProvider)
      throws JweException {

    try {
      Cipher aes;

      if (jcaProvider == null) {
        // With a null provider, the first installed provider that supports AES/CBC/PKCS5Padding is
        // used.
        aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
      } else {
        aes = Cipher.getInstance("AES/CBC/PKCS5Padding", jcaProvider);
      }

      // The key is re-wrapped from its encoded bytes as "AES", whatever algorithm name it reports.
      SecretKeySpec keySpec = new SecretKeySpec(key.getEncoded(), "AES");
      IvParameterSpec ivSpec = new IvParameterSpec(iv);

      if (isEncryption) {
        aes.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
      } else {
        aes.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
      }

      return aes;

    } catch (Exception e) {
      throw new JweException(e.getMessage(), e);
    }
  }

  /**
   * Decrypts with AES/CBC and HMAC authentication using raw binaries.
   *
   * @param key The symmetric key. Must not be {@code null}.
   * @param iv The initialisation vector. Must not be {@code null}.
   * @param cipher The cipher text. Must not be {@code null}.
   * @param aad The additional authenticated data.
   * @param T The authentication tag. Must not be {@code null}.
   * @param contentEncProvider The optional Java security provider for the content encryption JCA,
   *     {@code null} if not specified.
   * @param macProvider The optional Java security provider for the MAC JCA, {@code null} if not
   *     specified.
   * @return The plain text.
   * @throws JweException If the MAC check fails or decryption fails.
   */
  public static byte[] decryptRaw(
      final SecretKey key,
      final byte[] iv,
      final byte[] cipher,
      final byte[] aad,
      final byte[] T,
      final Provider contentEncProvider,
      final Provider macProvider)
      throws JweException {

    AesHmacKeys keySpec = new AesHmacKeys(key);

    // AL is appended last. It is computed from the AAD only, so an empty AAD still adds 8 bytes.
    byte[] AL = JweUtil.checksum(aad);

    // MAC input: AAD || IV || C || AL
    byte[] mac2 =
        ByteBuffer.allocate(aad.length + iv.length + cipher.length + AL.length)
            .put(aad)
            .put(iv)
            .put(cipher)
            .put(AL)
            .array();

    SecretKey macKey = keySpec.macKey;
    Mac mac = t1_2.a(macKey.getAlgorithm(), macKey, macProvider);
    mac.update(mac2);

    // The computed MAC is cut to keySpec.keyLength bytes before it is compared with T.
    if (!AesHmacKeys.constantTimeEquals(Arrays.copyOf(mac.doFinal(), keySpec.keyLength), T)) {
      throw new JweException("MAC check failed");
    }

    // The content key keySpec.encKey is used only after the tag matches.
    return aesCbcDecrypt(keySpec.encKey, iv, cipher, contentEncProvider);
  }

  /** Prevents public instantiation. */
  private AesCbcHmacDecrypt() {}
}
