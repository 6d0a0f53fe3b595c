package sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import app.core.LzStringCodec;

import attestation.KeysStore;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventApiClientTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Captured at construction, before setUp replaces it, so tearDown can put the JVM-wide factory
     * back.
     */
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private settings.SdkConfig config;

    @Before
    public void setUp() throws Exception {
        // The subject alternative name must be the IP literal used in apiHost, or hostname
        // verification of the HTTPS connection fails.
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        // Five queued replies are more than any test here uses; the variants test sends three
        // requests.
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setBody("ok"));
        }
        // Port 0 lets the OS choose a free port, which getPort reports when apiHost is built.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        HttpsURLConnection.setDefaultSSLSocketFactory(
            new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
        EventApiClient.apiHost = "https://127.0.0.1:" + server.getPort();

        config = new settings.SdkConfig("abc", "mobile-1");
        config.accountId = "acct-1";
        config.userAgent = "test-agent";
        // SdkCore.instance is static, so every field a test may change is reset here rather than
        // relying on its earlier value.
        SdkCore.instance.config = config;
        SdkCore.instance.signingEnabled = false;
        SdkCore.instance.state = SdkState.ACTIVE;
        SdkCore.instance.apiClient = null;
    }

    @After
    public void tearDown() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.shutdown();
    }

    private static OutgoingEvent event() throws Exception {
        OutgoingEvent event = new OutgoingEvent(EventType.APP_ACTIVE);
        event.data.put("screen", "home");
        return event;
    }

    /**
     * takeRequest waits up to ten seconds and gives null on timeout, which would fail below with a
     * NullPointerException instead of an assertion message.
     */
    private RecordedRequest send() throws Exception {
        new EventApiClient().sendEvent(event());
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/", request.getRequestUrl().encodedPath());
        assertEquals("abc", request.getHeader("x-forter-siteid"));
        assertEquals("mobile", request.getHeader("x-forter-platform"));
        return request;
    }

    /**
     * Checks the fields the client adds around the caller's data; sentTS arrives as a string and
     * must parse as a positive long.
     */
    private static void assertStamped(JSONObject event) throws Exception {
        assertEquals("mobile-1", event.getString("mobileUID"));
        assertEquals("acct-1", event.getString("accountID"));
        assertTrue(Long.parseLong(event.getString("sentTS")) > 0);
        assertTrue(event.getString("localTime").length() > 0);
        assertEquals("home", event.getJSONObject("data").getString("screen"));
    }

    @Test
    public void sendEventPostsStampedEventWithSharedHeaders() throws Exception {
        RecordedRequest request = send();
        assertEquals("POST", request.getMethod());
        // With encryption and URL parameters both off, the body is the stamped event as plain
        // JSON.
        assertStamped(new JSONObject(request.getBody().readUtf8()));
    }

    @Test
    public void encryptionUrlParamsAndSigningVariants() throws Exception {
        config.encryptionEnabled = true;
        // In encrypted mode the body is an envelope whose data field decompresses through
        // LzStringCodec back to the stamped event.
        JSONObject envelope = new JSONObject(send().getBody().readUtf8());
        assertEquals("enc", envelope.getString("type"));
        assertEquals("mobile-1", envelope.getString("mobileUID"));
        assertTrue(envelope.getString("signature").length() > 0);
        assertStamped(new JSONObject(LzStringCodec.decompress(envelope.getString("data"))));

        config.encryptionEnabled = false;
        // URL-parameter mode switches to GET and puts each top-level field in the query string;
        // data arrives as a JSON string, so it is re-parsed before the shared check.
        config.urlParams = true;
        RecordedRequest get = send();
        assertEquals("GET", get.getMethod());
        JSONObject query = new JSONObject();
        for (String name : get.getRequestUrl().queryParameterNames()) {
            query.put(name, get.getRequestUrl().queryParameter(name));
        }
        query.put("data", new JSONObject(query.getString("data")));
        assertStamped(query);

        config.urlParams = false;
        SdkCore.instance.signingEnabled = true;
        // Passes only if the client signs with the key pair this KeysStore reports.
        KeysStore keys = new KeysStore();
        keys.getOrCreateKeyPair();
        RecordedRequest signed = send();
        // The signature is verified over the exact body bytes received, so any re-encoding between
        // signing and sending would fail verification.
        byte[] body = signed.getBody().readByteArray();
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(keys.getKeyPair().getPublic());
        verifier.update(body);
        assertTrue(verifier.verify(Base64.decode(signed.getHeader("x-forter-event-sig"), Base64.DEFAULT)));
    }

    @Test
    public void bufferSendsFreshDropsExpiredAndRespectsLimits() throws Exception {
        OutgoingEvent fresh = event();
        // 61 seconds old counts as expired while a just-made event does not, so the expiry cutoff
        // lies between 0 and 61 seconds.
        BaseEvent old = new BaseEvent(EventType.APP_ACTIVE, System.currentTimeMillis() - 61_000);
        assertTrue(EventsBuffer.isExpired(old));
        assertFalse(EventsBuffer.isExpired(fresh));

        // The limit is exclusive: an event whose UTF-8 JSON length equals maxEventSize fails, and
        // one byte more of headroom passes.
        int size = fresh.toJson().toString().getBytes(StandardCharsets.UTF_8).length;
        config.maxEventSize = size;
        assertFalse(EventsBuffer.isWithinSizeLimit(fresh));
        config.maxEventSize = size + 1;
        assertTrue(EventsBuffer.isWithinSizeLimit(fresh));

        SdkCore.instance.apiClient = new EventApiClient();
        EventsBuffer buffer = new EventsBuffer();
        buffer.events.add(fresh);
        buffer.events.add(old);

        // While starting, nothing is sent and both events, even the expired one, stay queued.
        SdkCore.instance.state = SdkState.STARTING;
        assertFalse(buffer.sendAllEvents());
        assertEquals(2, buffer.events.size());

        SdkCore.instance.state = SdkState.ACTIVE;
        // With two queued events and a limit of one, sendAllEvents returns false, the expired
        // event is dropped, the fresh one stays and no request reaches the server.
        config.maxQueueSize = 1;
        assertFalse(buffer.sendAllEvents());
        // Waiting on an empty task relies on the executor running tasks in submission order, so
        // work queued by sendAllEvents finishes first.
        buffer.executor.submit(() -> { }).get();
        assertEquals(1, buffer.events.size());
        assertTrue(buffer.events.contains(fresh));
        assertEquals(0, server.getRequestCount());

        buffer.events.add(old);
        config.maxQueueSize = 100;
        // Within the limit the queue empties, exactly one request carries the fresh event, and no
        // second request arrives in 500 ms, so the expired event was dropped rather than sent.
        assertTrue(buffer.sendAllEvents());
        buffer.executor.submit(() -> { }).get();
        assertTrue(buffer.events.isEmpty());
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("home", new JSONObject(request.getBody().readUtf8()).getJSONObject("data").getString("screen"));
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }
}
