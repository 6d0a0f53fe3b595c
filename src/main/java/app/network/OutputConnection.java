/*
 * Wraps a POST connection and its request body stream; close disconnects first, then closes that
 * stream, ignoring any IOException it throws.
 */
package app.network;

import java.io.IOException;
import java.io.OutputStream;

import javax.net.ssl.HttpsURLConnection;

public final class OutputConnection extends HttpClient.HttpConnection {
  public OutputConnection(HttpsURLConnection connection, OutputStream outputStream) {
    super(connection, null, outputStream);
  }

  @Override
  public final void close() throws IOException {
    super.close();
    RequestQueue.closeQuietly(outputStream);
  }
}
