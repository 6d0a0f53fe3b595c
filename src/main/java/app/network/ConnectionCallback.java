package app.network;

import javax.net.ssl.HttpsURLConnection;

/**
 * Both hooks are empty by default, so subclasses override only what they need.
 */
public abstract class ConnectionCallback {
  /**
   * Called after the input or output stream of the connection has been opened.
   * @param connection the connection
   */
  public void onConnectionCreated(HttpsURLConnection connection) {
  }

  /**
   * Called right after the connection has been created, before its stream is opened.
   * @param connection the connection
   */
  public void onConnectionConfigured(HttpsURLConnection connection) {
  }
}
