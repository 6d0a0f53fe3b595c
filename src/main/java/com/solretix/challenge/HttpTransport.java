/*
 * Sends an HTTPS POST on a background thread pool and passes each outcome to overridable
 * callbacks. configure must run first: it stores the URL, body and timeout, sets JSON headers and
 * creates the five-thread executor that send, stop and isShutdown rely on. send calls checkState
 * on the caller's thread, then queues a task that writes the request, logs the server's
 * correlation header and routes the result. A 200 response body goes to handleResponse, any other
 * status goes to reportStatus, and exceptions go to handleError. The task reads the fields when it
 * runs, not when it is queued, so a later configure changes what a still-pending request sends.
 */
package com.solretix.challenge;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class HttpTransport
{
    private static final ChallengeLog logger = ChallengeLog.getInstance();
    private int timeout;
    private String body;
    private String url;
    private byte[] payload;
    /**
     * configure fills Content-Type and Accept; send copies those two and adds a "charset" header
     * only when that key is present.
     */
    private HashMap<String, String> requestHeaders = new HashMap<>();
    private MessageFormat format;
    private ExecutorService executor;

    /**
     * shutdownNow interrupts running tasks and discards queued ones, and the returned list is
     * ignored; any send after this is rejected by the executor.
     */
    public final void stop()
    {
        executor.shutdownNow();
    }

    public final void configure(String url, String body, int timeout)
    {
        this.url = url;
        format = MessageFormat.JSON;
        this.timeout = timeout;
        this.body = body;
        requestHeaders.put("Content-Type", "application/json");
        requestHeaders.put("Accept", "application/json");
        // The old pool is only shut down, so tasks already queued on it still run, and they use
        // the newly configured values.
        if (executor != null)
        {
            executor.shutdown();
        }
        executor = Executors.newFixedThreadPool(5);
    }

    public final void send()
    {
        // An override can throw here to stop the request before anything is queued.
        checkState();

        executor.execute(new Runnable()
        {
            @Override
            public final void run() {
                BufferedReader reader = null;
                HttpsURLConnection connection = null;
                OutputStreamWriter writer = null;
                DataOutputStream requestStream = null;
                Map<String, List<String>> responseHeaders;
                try {
                    URL url;
                    url = new URL(HttpTransport.this.url);

                    // The cast requires an https URL.
                    connection = (HttpsURLConnection)url.openConnection();


                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);

                    connection.setRequestProperty("Content-Type", requestHeaders.get("Content-Type"));
                    connection.setRequestProperty("Accept", requestHeaders.get("Accept"));
                    // The one timeout, in milliseconds, bounds both connecting and each read; zero
                    // means no limit.
                    connection.setReadTimeout(timeout);
                    connection.setConnectTimeout(timeout);

                    if (requestHeaders.containsKey("charset"))
                    {
                        connection.setRequestProperty("charset", requestHeaders.get("charset"));
                    }

                    // The JOSE branch writes the raw payload bytes, while the other writes the
                    // body text using the platform default charset.
                    if (format == MessageFormat.JOSE)
                    {
                        requestStream = new DataOutputStream(connection.getOutputStream());
                        requestStream.write(payload);
                        requestStream.flush();
                    }
                    else
                    {
                        writer = new OutputStreamWriter(connection.getOutputStream());
                        writer.write(body);
                        writer.flush();
                    }

                    // Reading the header fields makes the connection send the request and read the
                    // response headers.
                    responseHeaders = connection.getHeaderFields();

                    // Log the correlation id returned by the server, if any
                    if (responseHeaders != null &&

                            !responseHeaders.isEmpty() &&
                            responseHeaders.containsKey("v-c-correlation-id"))
                    {
                        if ((responseHeaders.get("v-c-correlation-id") != null)){
                            // The header value is a list, so it is logged in bracketed list form,
                            // for example "[abc]".
                            logger.log("v-c-correlation-id",
                                (String.valueOf(responseHeaders.get("v-c-correlation-id"))), null);
                        }
                    }

                    // Only exactly 200 counts as success, so a 201 or 204 goes to reportStatus
                    // with its code.
                    if (connection.getResponseCode() != 200)
                    {
                        reportStatus("ACS not reachable", connection.getResponseCode());
                    }
                    else
                    {
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String s;
                        StringBuilder result = new StringBuilder();

                        // readLine strips line terminators and each line gets "\n" back, so
                        // "a\r\nb" becomes "a\nb\n", and an empty body yields "".
                        while ((s = reader.readLine()) != null)
                        {
                            result.append(s).append("\n");
                        }

                        handleResponse(result.toString());

                    }
                }
                catch (SocketTimeoutException se)
                {
                    handleError(se, ErrorType.SOCKET_TIMEOUT_EXCEPTION);

                }
                catch (ProtocolException e)
                {
                    handleError(e, ErrorType.PROTOCOL_EXCEPTION);

                }
                catch (MalformedURLException e)
                {
                    handleError(e, ErrorType.MALFORMED_URL_EXCEPTION);

                }
                catch (IOException ioException)
                {
                    handleError(ioException, ErrorType.IO_EXCEPTION);
                }
                finally
                {
                    // Close failures are also sent to handleError, so one request can produce
                    // several handleError calls.
                    if (connection != null)
                    {
                        connection.disconnect();
                    }

                    if (reader != null)
                    {
                        try
                        {
                            reader.close();
                        }
                        catch (IOException e)
                        {
                            handleError(e, ErrorType.IO_EXCEPTION);
                        }
                    }

                    if (writer != null)
                    {
                        try
                        {
                            writer.close();
                        }
                        catch (IOException e)
                        {
                            handleError(e, ErrorType.IO_EXCEPTION);
                        }
                    }

                    if (requestStream != null)
                    {
                        try
                        {
                            requestStream.close();
                        }
                        catch (IOException e)
                        {
                            handleError(e, ErrorType.IO_EXCEPTION);
                        }
                    }
                }

            }


        });
    }

    /** Receives the response body of a successful request; does nothing by default. */
    public void handleResponse(String r)
    {
    }

    /**
     * This is true after either stop or a reconfigure that replaced the pool.
     */
    public final boolean isShutdown()
    {
        return executor.isShutdown();
    }

    /** Called before a request is sent; does nothing by default. */
    public void checkState()
    {
    }

    /** Receives a message and the HTTP status of a failed request; does nothing by default. */
    public void reportStatus(String message, int code)
    {
    }

    /** Receives an exception raised while sending a request; does nothing by default. */
    public void handleError(Exception e, ErrorType errorCode)
    {
    }
}
