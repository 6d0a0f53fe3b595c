package joseutil;

import com.solretix.challenge.IntegerOverflowException;

import java.io.ByteArrayOutputStream;

/** Byte helpers for the JWE code. */
public class CryptoUtil {
  public static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      if (part != null) {
        out.write(part, 0, part.length);
      }
    }
    return out.toByteArray();
  }

  /** The length of the data in bits, the JWE "AL" (RFC 7518 5.2.2.1). */
  public static int computeCrc(byte[] data) throws IntegerOverflowException {
    if (data.length > Integer.MAX_VALUE / 8) {
      throw new IntegerOverflowException();
    }
    return data.length * 8;
  }

  private CryptoUtil() {}
}
