package crypto.jwe;

import com.solretix.challenge.IntegerOverflowException;

import jose.JweHeader;
import joseutil.Base64UrlValue;
import joseutil.CryptoUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Shared JWE encryption and decryption methods. */
public class JweUtil {
  /**
   * Returns the ASCII bytes of the encoded JWE header, used as additional authenticated data
   * (AAD).
   *
   * @param header The JWE header. Must not be {@code null}.
   * @return The AAD.
   */
  public static byte[] headerAad(JweHeader header) {
    // Uses the header bytes exactly as received when present. Re-serialising the header could
    // change them and break the AAD match.
    Base64UrlValue encodedHeader = header.encodedHeader;
    if (encodedHeader == null) {
      encodedHeader = Base64UrlValue.encode(header.toString());
    }
    return encodedHeader.toString().getBytes(StandardCharsets.US_ASCII);
  }

  /**
   * Returns the value computed from the specified data as an 8-byte long.
   *
   * @param input The input bytes.
   * @return The value as 8 bytes.
   * @throws IntegerOverflowException If the value can't be computed.
   */
  public static byte[] checksum(byte[] input) throws IntegerOverflowException {
    // The int is sign-extended to a long and written big-endian. For example, 1 becomes 00 00 00
    // 00 00 00 00 01, and a negative value fills the top four bytes with FF.
    int crc = CryptoUtil.computeCrc(input);
    return ByteBuffer.allocate(8).putLong(crc).array();
  }
}
