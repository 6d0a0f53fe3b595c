/*
 * Runs requests on a scheduled thread pool, counts those in flight, and retries failures after a
 * fixed delay. add raises the active count and submits a ReloadTask. performRequest opens a GET or
 * POST through HttpClient, writes any body as UTF-8, reads an HttpResponse and passes it to
 * handleResponse. An unsuccessful response schedules a RetryTask while the retry count stays
 * within the configured maximum. Otherwise, or on any thrown error, the request's ResponseCallback
 * gets the result and the count drops by one.
 */
package app.network;

import app.core.ConnectionSetup;
import app.core.FtrLogger;
import app.core.ReloadTask;
import app.core.RetryTask;

import requests.BodyRequest;
import requests.Request;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs HTTP requests on a scheduled thread pool and retries failed ones.
 */
public class RequestQueue {

  private final HttpClient httpClient;
  private final ScheduledExecutorService executor;
  private final RequestConfig config;
  /**
   * Raised once per add and lowered once, when the request finally gets a response or error, so a
   * request waiting for a retry still counts as active.
   */
  private final AtomicInteger activeRequests = new AtomicInteger(0);

  public RequestQueue(RequestConfig config, HttpClient httpClient) {
    this.httpClient = httpClient;
    this.config = config;
    // A zero or negative thread count falls back to a single worker.
    int nThreads = 1;
    if(config.getThreadCount()>0) {
      nThreads=config.getThreadCount();
    }
    this.executor = Executors.newScheduledThreadPool(nThreads);
  }

  public static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException ignored) {
    }
  }

  private void setTimeouts(HttpsURLConnection connection, Request request) {
    float backoffMultiplier = config.getBackoffMultiplier();
    int defaultRequestTimeout = config.getDefaultTimeout();
    int requestTries = request.getRetryCount();
    float timeout;
    // With no retries yet, the default is used. After a retry, the timeout grows from the
    // request's stored value: 1000 ms with multiplier 1.5 gives 1000 + 1500 = 2500 ms, and that
    // stored value compounds on later tries. Only the connect timeout is set.
    if (requestTries == 0) {
      timeout = defaultRequestTimeout;
    } else if (requestTries > 0) {
      timeout = request.getTimeout() + backoffMultiplier * request.getTimeout();
    } else {
      timeout = request.getTimeout();
    }

    request.setTimeout(timeout);
    connection.setConnectTimeout(Math.round(timeout));
    // This only logs; the connection is still configured with the computed timeout.
    if (requestTries > config.getMaxRetries()) {
      String message = "Got into setSocketTimeoutForRequest with no retries left." +
        " Url: " + request.getUrl();
      FtrLogger.error("NetworkHelper", message);
    }
  }

  private void scheduleRetry(Request request) {
    // Retries the request after the configured delay.
    try {
      executor.schedule(new RetryTask(this, request), config.getRetryDelay(), TimeUnit.MILLISECONDS);
    } catch (Throwable rejected) {
      deliverError(rejected, request);
    }
  }

  /**
   * These static bridges let other classes run performRequest and setTimeouts on a given queue.
   */
  public static void performRequestFor(RequestQueue instance, Request request) {
    instance.performRequest(request);
  }

  public static void configureTimeouts(RequestQueue instance, HttpsURLConnection connection, Request request) {
    instance.setTimeouts(connection, request);
  }

  private void deliverError(Throwable error, Request request) {
    HttpResponse errorResponse = new HttpResponse(-1, "Error queuing request: " + error);
    deliverResponse(request, errorResponse);
    activeRequests.decrementAndGet();
  }

  private void handleResponse(HttpResponse response, Request request) {
    if (!response.isSuccessful() && shouldRetry(request)) {
      scheduleRetry(request);
    } else {
      deliverResponse(request, response);
      activeRequests.decrementAndGet();
      {
        String message = "Finished handling request. Total active requests after finish: " +
          this.activeRequests;
      }
    }
  }

  private boolean shouldRetry(Request request) {
    // Bumps the request's retry count as a side effect, so each failed attempt uses up one try.
    return (request.incrementRetryCount() <= config.getMaxRetries());
  }

  private void performRequest(Request request) {
    HttpClient.HttpConnection connection = null;
    if (request == null) {
      closeQuietly(null);
      return;
    }

    try {
      ConnectionCallback connectionCallback = new ConnectionSetup(this, request);
      // ordinal 1 is the method that sends a request body
      if (request.getMethod().ordinal() != 1) {
        connection = httpClient.getWithParams(request.getUrl(), request.getHeaders(), connectionCallback);
      } else {
        connection = httpClient.postWithParams(request.getUrl(), request.getHeaders(), connectionCallback);
      }

      // A body is sent only for a BodyRequest that reports one. Try-with-resources closes the
      // writer, and with it the output stream, before the response is read; that close also
      // finishes a gzip stream.
      if (request instanceof BodyRequest && ((BodyRequest) request).hasBody()) {
        String body;
        try (BufferedWriter buffer = new BufferedWriter(new OutputStreamWriter(connection.outputStream, StandardCharsets.UTF_8))) {
          body = ((BodyRequest) request).getBody().toString();
          buffer.write(body);
          {
            String message = "BODY: " + body;
          }
        }
      }

      // HttpResponse turns read failures into status -1 instead of throwing.
      HttpResponse response = new HttpResponse(connection);
      handleResponse(response, request);
    } catch (Throwable rejected) {
      // Any throwable while connecting or writing fails the request with status -1 and releases
      // its active slot.
      deliverError(rejected, request);
    } finally {
      // The connection is closed on every path, success or failure.
      closeQuietly(connection);
    }
  }

  private static void deliverResponse(Request request, HttpResponse httpResponse) {
    ResponseCallback callback = request.getCallback();
    if (callback != null) {
      callback.onResponse(request, httpResponse);
    }

  }

  public int getActiveRequestCount() {
    return activeRequests.intValue();
  }

  /**
   * Counts the request before submitting it, so a fast worker cannot decrement first. If
   * submission is rejected, the count is rolled back and false is returned.
   */
  public boolean add(Request request) {
    try {
      activeRequests.incrementAndGet();

      executor.submit(new ReloadTask(this, request));
      return true;
    } catch (Exception rejected) {
      FtrLogger.logError("NetworkHelper", "Failed to queue request!! ", rejected);
      activeRequests.decrementAndGet();
      return false;
    }
  }

}
