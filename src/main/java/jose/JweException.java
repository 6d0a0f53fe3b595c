/*
 * Checked exception for JWE failures, which can keep an underlying cause.
 */
package jose;

/** A JWE processing error. */
public class JweException extends Exception {
  public JweException(String message) {
    super(message);
  }

  public JweException(String message, Throwable cause) {
    super(message, cause);
  }
}
