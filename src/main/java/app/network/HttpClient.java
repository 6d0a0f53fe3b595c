/*
 * Opens HTTPS connections through a ConnectionFactory and wraps them for reading or writing. A GET
 * opens the response stream and returns an InputConnection. A POST opens the request body stream,
 * gzip-wrapped when the request header asks for it, and returns an OutputConnection. An optional
 * ConnectionCallback sees each connection twice: onConnectionConfigured right after creation and
 * before any stream is opened, then onConnectionCreated once the stream exists.
 */
package app.network;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP Client
 */
public class HttpClient {

  private final ConnectionFactory connectionFactory;

  public HttpClient(ConnectionFactory connectionFactory) {
    this.connectionFactory = connectionFactory;
  }


  /**
   * A GET with no extra headers; null headers are passed through to the factory.
   */
  public HttpConnection get(String endpoint, ConnectionCallback connectionCallback) throws IOException {
    return getWithParams(endpoint, null, connectionCallback);
  }

  public HttpConnection getWithParams(String endpoint, Map<String, String> headers, ConnectionCallback connectionCallback) throws IOException {
    HttpsURLConnection connection = connectionFactory.createConnection(endpoint, headers);

    if (connectionCallback != null) {
      connectionCallback.onConnectionConfigured(connection);
    }

    return connect(connection, connectionCallback);
  }

  public HttpConnection postWithParams(String endpoint, Map<String, String> headers, ConnectionCallback connectionCallback) throws IOException {
    HttpsURLConnection connection = connectionFactory.createOutputConnection(endpoint, headers);

    if (connectionCallback != null) {
      connectionCallback.onConnectionConfigured(connection);
    }

    return openOutput(connection, connectionCallback);
  }

  /**
   * Opening the input stream is what sends the request, so onConnectionCreated runs only after the
   * exchange has started.
   */
  private static HttpConnection connect(HttpsURLConnection connection, ConnectionCallback connectionCallback) {
    InputStream inputStream = readStream(connection);

    if (connectionCallback != null) {
      connectionCallback.onConnectionCreated(connection);
    }

    return new InputConnection(connection, inputStream);
  }

  private static HttpConnection openOutput(HttpsURLConnection connection, ConnectionCallback connectionCallback) throws IOException {

    OutputStream outputStream;
    // Compression is chosen by the Content-Encoding request header already set on the connection;
    // TextUtils.equals also handles a missing header.
    if (TextUtils.equals("gzip", connection.getRequestProperty("Content-Encoding"))) {
      outputStream = new GZIPOutputStream(connection.getOutputStream());
    } else {
      outputStream = connection.getOutputStream();
    }

    if (connectionCallback != null) {
      connectionCallback.onConnectionCreated(connection);
    }

    return new OutputConnection(connection, outputStream);
  }

  /**
   * Falls back to the error stream when getInputStream throws, as it does for HTTP error statuses.
   * That stream can be null when the server sent no body.
   */
  public static InputStream readStream(HttpsURLConnection conn) {
    try {
      return conn.getInputStream();
    } catch (IOException e) {
      return conn.getErrorStream();
    }
  }

  /**
   * Holds the connection plus at most one stream, with the other left null; each subclass closes
   * its own stream after disconnecting.
   */
  public abstract static class HttpConnection implements Closeable {
    final HttpsURLConnection connection;
    final InputStream inputStream;
    final OutputStream outputStream;

    public HttpConnection(HttpsURLConnection connection, InputStream inputStream, OutputStream outputStream) {
      this.connection = connection;
      this.inputStream = inputStream;
      this.outputStream = outputStream;
    }

    @Override
    public void close() throws IOException {
      connection.disconnect();
    }
  }
}
