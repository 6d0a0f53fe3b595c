package crypto.jwe;

import com.solretix.challenge.AesHmacKeys;
import com.solretix.a.t1_2$a;

import jose.JweException;
import joseutil.CryptoUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import net.jcip.annotations.ThreadSafe;

/** Decryption with AES_GCM encryption. */
@ThreadSafe
public class AesGcmDecrypt {
  /**
   * Decrypts with AES_GCM encryption.
   *
   * @param key The decryption key.
   * @param iv The initialisation vector. Must not be {@code null}.
   * @param cipherText The cipher text. Must not be {@code null}.
   * @param aad The additional authenticated data.
   * @param authTag The authentication tag. Must not be {@code null}.
   * @param contentEncProvider The optional Java security provider for the AES_GCM content
   *     encryption JCA, {@code null} if not specified.
   * @return The plain text.
   * @throws JweException On a JWE decryption error.
   */
  public static byte[] decryptAesGcm(
      SecretKey key,
      final byte[] iv,
      final byte[] cipherText,
      final byte[] aad,
      final byte[] authTag,
      final Provider contentEncProvider)
      throws JweException {

    // Wrap keys whose algorithm isn't AES
    if (key != null && !key.getAlgorithm().equals("AES")) {
      key = new t1_2$a(key);
    }

    Cipher aesGcm;
    try {

      if (contentEncProvider != null) {
        aesGcm = Cipher.getInstance("AES/GCM/NoPadding", contentEncProvider);
      } else {
        aesGcm = Cipher.getInstance("AES/GCM/NoPadding");
      }

      aesGcm.init(
          Cipher.DECRYPT_MODE,
          key,
          new GCMParameterSpec(128, iv));

    } catch (NoSuchAlgorithmException
        | NoSuchPaddingException
        | InvalidKeyException
        | InvalidAlgorithmParameterException e) {

      throw new JweException(
          "Couldn't create AES/GCM/NoPadding cipher: " + e.getMessage(), e);

    } catch (NoClassDefFoundError e) {

      // When the GCM classes are missing at runtime, decryption goes through AesHmacKeys.gcmDecrypt with the same
      // five inputs.
      return AesHmacKeys.gcmDecrypt(key, iv, cipherText, aad, authTag);
    }

    // The AAD must be supplied before doFinal, or the cipher rejects it.
    aesGcm.updateAAD(aad);

    try {
      // The JCA GCM cipher expects the tag appended to the ciphertext. For example, 32 ciphertext
      // bytes plus a 16-byte tag give 48 bytes. A tag mismatch raises AEADBadTagException, a
      // BadPaddingException.
      return aesGcm.doFinal(CryptoUtil.concat(cipherText, authTag));

    } catch (IllegalBlockSizeException
        | BadPaddingException e) {

      throw new JweException(
          "AES/GCM/NoPadding decryption failed: " + e.getMessage(), e);
    }
  }

  /** Prevents public instantiation. */
  private AesGcmDecrypt() {}
}
