/*
 * Exercises the address lookup and the file upload paths against a local HTTP server, checking
 * both the JSON each path sends to the game and the requests that reached the server. Before each
 * test the activity is built, the recorded bridge scripts are cleared, and an HttpServer is
 * started on a free loopback port, with the street lookup URL and the S3 client endpoint pointed
 * at it. The server records each request's method, URI and body, and answers with the current
 * status and answer fields, so a test steers replies by assigning them between calls. The server
 * is stopped after each test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.s3transferutility.UploadTool;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressAndUploadTest {
    private AppActivity activity;
    private HttpServer server;
    /**
     * Filled on the server's handler threads and read on the test thread, hence the synchronized
     * wrappers; both lists grow in arrival order, so index i in each refers to the same request.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> bodies = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because the handler thread reads these fields while the test thread changes them;
     * each request is answered with whatever values are set when it arrives.
     */
    private volatile int status = 200;
    private volatile String answer = "[]";

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Clears scripts left by earlier tests so this test sees only the callbacks it causes.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // Port 0 lets the system choose a free port, which is read back below; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // The body is read in full before replying, so an upload's bytes can be compared later
            // with assertArrayEquals.
            bodies.add(exchange.getRequestBody().readAllBytes());
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is the exact UTF-8 byte count; with status 500 the same JSON body is
            // still sent and only the code differs.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both static targets are reassigned in every test because the port changes each time a
        // server starts.
        StaticCredentialsHelper.streetApiUrl = local + "/street-address";
        AmazonS3Client.endpoint = local;
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Request input with an empty secondary field and a lower-case city, which the first test
     * expects to see unchanged in the query.
     */
    private static JSONObject address() throws Exception {
        return new JSONObject().put("street", "1 main st").put("secondary", "").put("city", "austin").put("state", "TX").put("zipCode", "78701");
    }

    @Test
    public void addressCheckReportsTheFirstCandidateOrFailed() throws Exception {
        // A single-candidate reply; the expected callback keeps its delivery line, city, state,
        // ZIP and the two analysis codes under the game's own key names.
        answer = "[{\"input_index\":0,\"candidate_index\":0,\"delivery_line_1\":\"1 Main St\","
                + "\"components\":{\"city_name\":\"Austin\",\"state_abbreviation\":\"TX\",\"zipcode\":\"78701\"},"
                + "\"analysis\":{\"dpv_match_code\":\"Y\",\"dpv_vacant\":\"N\"}}]";
        StaticCredentialsHelper.checkAddress(address());
        // The second argument to await rises by one with each further lookup, so each call waits
        // for its own checkAddressCallBack.
        assertEquals("{\"status\":\"COMPLETED\",\"city\":\"Austin\",\"deliveryLine1\":\"1 Main St\",\"state\":\"TX\","
                + "\"zipCode\":\"78701\",\"dpvMatchCode\":\"Y\",\"vacant\":\"N\"}", SentToGame.await("checkAddressCallBack", 1).toString());
        // The lookup is a GET with a percent-encoded query, so spaces arrive as %20.
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /street-address?"));
        assertTrue(requests.get(0).contains("street=1%20main%20st") && requests.get(0).contains("city=austin"));

        // An empty candidate list is reported as FAILED, not skipped.
        answer = "[]";
        StaticCredentialsHelper.checkAddress(address());
        assertEquals("{\"status\":\"FAILED\"}", SentToGame.await("checkAddressCallBack", 2).toString());

        // With the server down the connection fails, and that is reported as FAILED too.
        server.stop(0);
        StaticCredentialsHelper.checkAddress(address());
        assertEquals("{\"status\":\"FAILED\"}", SentToGame.await("checkAddressCallBack", 3).toString());

        // UsStreetSingleAddress is called directly on a worker thread, with a null ZIP and the
        // server stopped; the count below staying at 3 shows this call sends no
        // checkAddressCallBack.
        Thread lookup = new Thread(() -> {
            try {
                StaticCredentialsHelper.UsStreetSingleAddress(address().put("zipCode", (Object) null));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        lookup.start();
        lookup.join();
        // Runs anything posted to the main looper first, so a late callback would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, SentToGame.named("checkAddressCallBack").size());
    }

    @Test
    public void uploadsPutTheFileAndReportItsUrl() throws Exception {
        // With the video flag true, the upload goes to the video bucket path and the local file is
        // deleted once the upload completes.
        File video = new File(activity.getCacheDir(), "clip.mp4");
        byte[] bytes = "not really a video".getBytes(StandardCharsets.UTF_8);
        Files.write(video.toPath(), bytes);
        UploadTool.upLoadFile("ak", "sk", video.getPath(), true);
        JSONObject done = SentToGame.await("uploadCallBack", 1);
        assertEquals("COMPLETED", done.getString("status"));
        // The reported URL is built from the bucket and key, not from the local endpoint the PUT
        // actually went to.
        assertEquals("https://s3-us-west-2.amazonaws.com/examplegamevideo/videos/cocos/mtp/clip.mp4", done.getString("url"));
        assertEquals("PUT /examplegamevideo/videos/cocos/mtp/clip.mp4", requests.get(0));
        // The PUT body is the file's bytes, unchanged.
        assertArrayEquals(bytes, bodies.get(0));
        assertFalse(video.exists());

        File image = new File(activity.getCacheDir(), "pic.png");
        Files.write(image.toPath(), bytes);
        // With the flag false, the image bucket and prefix are used and the local file is kept.
        UploadTool.upLoadFile("ak", "sk", image.getPath(), false);
        assertEquals("COMPLETED", SentToGame.await("uploadCallBack", 2).getString("status"));
        assertEquals("PUT /examplegameimg/img/cocos/mtp/pic.png", requests.get(1));
        assertTrue(image.exists());

        // uploadToS3 is given the bucket, id and key directly; its callback echoes the id, and its
        // URL uses a different base than upLoadFile's.
        UploadTool.uploadToS3("ak", "sk", image.getPath(), "examplesdk", "id-1", "logs/pic.png");
        JSONObject s3 = SentToGame.await("uploadS3CallBack", 1);
        assertEquals("COMPLETED", s3.getString("status"));
        assertEquals("https://mtp-project.example/logs/pic.png", s3.getString("url"));
        assertEquals("id-1", s3.getString("id"));
        assertEquals("PUT /examplesdk/logs/pic.png", requests.get(2));

        // From here on the server answers 500, so the upload fails and the video file is left on
        // disk.
        status = 500;
        Files.write(video.toPath(), bytes);
        UploadTool.upLoadFile("ak", "sk", video.getPath(), true);
        assertEquals("FAILED", SentToGame.await("uploadCallBack", 3).getString("status"));
        assertTrue(video.exists());

        // A path with no file behind it makes no request (the count stays at 4) and sends no
        // callback; the short sleep and the looper drain give a late request or callback time to
        // appear.
        UploadTool.upLoadFile("ak", "sk", new File(activity.getCacheDir(), "gone.mp4").getPath(), true);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, requests.size());
        assertEquals(3, SentToGame.named("uploadCallBack").size());
    }
}
