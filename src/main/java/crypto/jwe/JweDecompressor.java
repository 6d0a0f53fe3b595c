package crypto.jwe;

import com.solretix.challenge.AesHmacKeys;
import com.solretix.challenge.CompressionAlgorithm;

import jose.JweException;
import jose.JweHeader;

import net.jcip.annotations.ThreadSafe;

/** JWE plain text decompression support. */
@ThreadSafe
public class JweDecompressor {
  /**
   * Decompresses the specified bytes if the JWE header names a compression algorithm.
   *
   * @param header The JWE header. Must not be {@code null}.
   * @param compressedCipherText The compressed bytes. Must not be {@code null}.
   * @return The decompressed bytes, or the unchanged bytes if the header names no compression
   *     algorithm.
   * @throws JweException On a decompression error or unsupported compression algorithm.
   */
  public static byte[] decompress(final JweHeader header, final byte[] compressedCipherText)
      throws JweException {

    // The algorithm comes from the header, so the caller decides nothing here.
    CompressionAlgorithm zipAlg = header.compressionAlgorithm;

    // No algorithm means the same array is returned, not a copy.
    if (zipAlg == null) {
      // No compression applied
      return compressedCipherText;
    }

    // Only DEFLATE is accepted. Any other named algorithm throws.
    if (zipAlg.equals(CompressionAlgorithm.DEFLATE)) {
      try {
        return AesHmacKeys.inflate(compressedCipherText);

      } catch (Exception e) {
        // Every decompression failure, including a runtime exception, is wrapped with its message.
        throw new JweException("Couldn't decompress plain text: " + e.getMessage(), e);
      }

    } else {
      throw new JweException("Unsupported compression algorithm: " + zipAlg);
    }
  }
}
