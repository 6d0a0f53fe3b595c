package com.solretix.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpTransportTest {
    private final MockWebServer server = new MockWebServer();
    private SSLSocketFactory savedFactory;

    @Before
    public void startHttpsServer() throws Exception {
        // The subject alternative name has to match the host in the URL or hostname verification
        // fails.
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        HandshakeCertificates clientCerts = new HandshakeCertificates.Builder()
                .addTrustedCertificate(cert.certificate()).build();
        server.useHttps(serverCerts.sslSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The default factory is static state shared by every HttpsURLConnection, so the old one
        // is saved before it is replaced.
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCerts.sslSocketFactory());
    }

    @After
    public void stopServer() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        server.shutdown();
    }

    private static class RecordingTransport extends HttpTransport {
        /**
         * Counted down by whichever callback fires, so await returns on a response, a status or an
         * error.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile String response;
        volatile int status;

        @Override
        public void handleResponse(String r) {
            response = r;
            done.countDown();
        }

        @Override
        public void reportStatus(String message, int code) {
            status = code;
            done.countDown();
        }

        @Override
        public void handleError(Exception e, ErrorType errorCode) {
            done.countDown();
        }
    }

    @Test
    public void postsTheJsonAndHandsBackTheAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        // Answers go out in queue order: the first request gets the JSON, the second the 503.
        server.enqueue(new MockResponse().setResponseCode(503).setBody("down"));

        RecordingTransport ok = new RecordingTransport();
        ok.configure("https://127.0.0.1:" + server.getPort() + "/challenge", "{\"a\":1}", 5000);
        ok.send();
        assertTrue(ok.done.await(10, TimeUnit.SECONDS));
        // The transport hands back the body with a trailing newline that the server did not send.
        assertEquals("{\"ok\":true}\n", ok.response);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("application/json", request.getHeader("Content-Type"));
        // The configured string is posted unchanged as the JSON body.
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        ok.stop();
        assertTrue(ok.isShutdown());

        RecordingTransport failed = new RecordingTransport();
        failed.configure("https://127.0.0.1:" + server.getPort() + "/challenge", "{}", 5000);
        failed.send();
        assertTrue(failed.done.await(10, TimeUnit.SECONDS));
        assertEquals(503, failed.status);
        // A 503 arrives through reportStatus with its code, and the response field stays null.
        assertEquals(null, failed.response);
        failed.stop();
    }
}
