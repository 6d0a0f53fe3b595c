/*
 * Wraps a GET connection and its response stream; close disconnects first, then closes the stream,
 * ignoring any IOException from it.
 */
package app.network;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HttpsURLConnection;

public final class InputConnection extends HttpClient.HttpConnection {
  public InputConnection(HttpsURLConnection connection, InputStream inputStream) {
    super(connection, inputStream, null);
  }

  @Override
  public final void close() throws IOException {
    super.close();
    RequestQueue.closeQuietly(inputStream);
  }
}
