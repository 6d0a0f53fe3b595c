/*
 * Wraps Base64URL text as given; encode builds a value from a string's UTF-8 bytes with the
 * unpadded URL alphabet.
 */
package joseutil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** A Base64URL-encoded value, kept as its text. */
public class Base64UrlValue {
  public final String value;

  public Base64UrlValue(String value) {
    this.value = value;
  }

  public static Base64UrlValue encode(String text) {
    return new Base64UrlValue(
        Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * Returns the encoded text unchanged.
   */
  @Override
  public String toString() {
    return value;
  }
}
