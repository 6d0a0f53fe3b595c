package jose;

import com.solretix.challenge.CompressionAlgorithm;

import joseutil.Base64UrlValue;

import java.util.Map;

import org.json.JSONObject;

/** The parameters of a JWE header, with the encryption method and compression they name. */
public class JweHeader {
  /** The content encryption method named by "enc". */
  public static final class KeyInfo {
    public final String name;
    public final int cekBitLength;

    public KeyInfo(String name, int cekBitLength) {
      this.name = name;
      this.cekBitLength = cekBitLength;
    }
  }

  public final Map<String, Object> params;
  public final KeyInfo keyInfo;
  public final CompressionAlgorithm compressionAlgorithm;
  /** The header as received, or {@code null} when it was built here. */
  public Base64UrlValue encodedHeader;

  public JweHeader(Map<String, Object> params) {
    this.params = params;
    Object enc = params.get("enc");
    keyInfo = enc instanceof String ? new KeyInfo((String) enc, cekBitLength((String) enc)) : null;
    Object zip = params.get("zip");
    compressionAlgorithm = zip instanceof String ? new CompressionAlgorithm((String) zip) : null;
  }

  // A128CBC-HS256 (and the legacy A128CBC+HS256) has a 256-bit CEK, A128GCM a 128-bit one.
  private static int cekBitLength(String enc) {
    int hs = enc.indexOf("HS");
    String digits = hs >= 0 ? enc.substring(hs + 2) : enc.substring(1, Math.min(4, enc.length()));
    try {
      return Integer.parseInt(digits);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  @Override
  public String toString() {
    return new JSONObject(params).toString();
  }
}
