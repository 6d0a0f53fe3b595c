package app.network;

import app.core.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Packages an HTTP response retrieved through {@link HttpClient} into a more friendly POJO.
 */
public class HttpResponse {
  private String body;
  private int statusCode;

  public HttpResponse(int statusCode, String body) {
    this.statusCode = statusCode;
    this.body = body;
  }

  /**
   * Creates an HTTP response based on reading the given
   * {@link HttpClient.HttpConnection} object, consuming the
   * stream result pointed to by the connection. If the connection has no input stream, reads
   * the connection's input stream or, failing that, its error stream.
   *
   * @param connection the connection containing the response data
   */
  public HttpResponse(HttpClient.HttpConnection connection) {
    // Only a stream opened here is closed here. The connection's own stream is closed by its
    // close().
    InputStream errorStream = null;
    try {
      HttpsURLConnection httpsURLConnection = connection.connection;
      statusCode = httpsURLConnection.getResponseCode();
      BufferedReader responseReader;
      // An OutputConnection has no input stream, so a POST response is read through readStream.
      if (connection.inputStream != null) {
        responseReader = StreamUtils.openUtf8Reader(connection.inputStream);
      } else {
        errorStream = HttpClient.readStream(httpsURLConnection);
        responseReader = StreamUtils.openUtf8Reader(errorStream);
      }
      body = StreamUtils.readAll(responseReader);
    } catch (Throwable throwable) {
      statusCode = -1;  // Completely 'non-http' error.
      body = "Could not read response body for rejected message: " + throwable;
    } finally {
      if (errorStream != null) {
        try {
          errorStream.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  /**
   * @return the full body of the HTTP response or the error stream
   */
  public String getBody() {
    return body;
  }

  /**
   * @return HTTP status code for the response
   */
  public int getStatusCode() {
    return statusCode;
  }

  /**
   * @return true if the HTTP response indicates a success
   */
  public boolean isSuccessful() {
    // Success means status below 300 and not -1. For example, 204 is true, while 304 and -1 are
    // false.
    return (statusCode < HttpURLConnection.HTTP_MULT_CHOICE) && (statusCode != -1);
  }
}
