/*
 * Tests the Nexus API classes through the shared HttpClient. setUp fills a RequestContext with
 * fixed header values, points it at a loopback MockWebServer and installs UrlConnectionClient as
 * the shared client; tearDown clears the client, since it is static state. The asset test swaps in
 * MockHttpClient instead. Failures surface as ApiException carrying an HTTP status and a business
 * code, and bizCode pulls out the latter.
 */
package nexus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;

import http.HttpRequest;
import http.HttpResponse;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import transport.HttpClient;
import transport.MockHttpClient;
import transport.UrlConnectionClient;

@RunWith(RobolectricTestRunner.class)
public class NexusApiTest {

    private MockWebServer server;
    private RequestContext ctx;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ctx = new RequestContext();
        ctx.securityToken = "st-1";
        ctx.deviceId = "dev-1";
        ctx.appId = "app-1";
        ctx.lang = "en";
        ctx.userToken = "t";
        ctx.baseUrl = server.url("/").toString();
        // Every API class uses this shared client, so it must be set before any call and cleared
        // afterwards.
        HttpClient.setShared(new UrlConnectionClient());
    }

    @After
    public void tearDown() throws Exception {
        HttpClient.setShared(null);
        server.shutdown();
    }

    /**
     * Returns the business code of the ApiException the call throws; fail throws an
     * AssertionError, so the trailing return 0 never runs.
     */
    private static int bizCode(ThrowingCall call) {
        try {
            call.run();
        } catch (ApiException e) {
            return e.bizCode;
        }
        fail("no ApiException");
        return 0;
    }

    interface ThrowingCall {
        void run() throws ApiException;
    }

    @Test
    public void assetMockListsTheInboxAndAnswersActions() throws Exception {
        HttpClient.setShared(new MockHttpClient(RuntimeEnvironment.getApplication()));
        // With no base URL, every answer here comes from MockHttpClient.
        ctx.baseUrl = null;
        assertEquals(3, new InboxApi().fetchInbox(ctx, 1, 20).list.length());
        // Claiming inbox 7 echoes the id back with claimStatus 1 and valid true.
        JSONObject claimed = new InboxApi().performInboxAction(ctx, "claim", 7);
        assertEquals(7, claimed.getLong("inboxId"));
        assertEquals(1, claimed.getInt("claimStatus"));
        assertTrue(claimed.getBoolean("valid"));
        assertEquals("s1", new SurveyApi().fetchSurveys(ctx).list.getJSONObject(0).getString("surveyId"));
    }

    @Test
    public void announcementsGoToTheServerWithTheContextHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"list\":[{\"id\":9}]}}"));
        // The second answer carries code 0 instead of 200, and both are taken as success.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"list\":[]}}"));

        ApiResponse list = new AnnouncementApi().fetchAnnouncements(ctx, 1);
        assertEquals(9, list.list.getJSONObject(0).getInt("id"));
        RecordedRequest req = server.takeRequest();
        assertEquals("GET", req.getMethod());
        // Type 1 goes to the list path with annType in the query and sends all four context
        // headers.
        assertEquals("/nexus/c/v1/announcement/list?annType=1", req.getPath());
        assertEquals("st-1", req.getHeader("security-token"));
        assertEquals("dev-1", req.getHeader("device-id"));
        assertEquals("app-1", req.getHeader("app-id"));
        assertEquals("t", req.getHeader("token"));

        assertEquals(0, new AnnouncementApi().fetchAnnouncements(ctx, 3).list.length());
        RecordedRequest system = server.takeRequest();
        assertEquals("/nexus/c/v1/announcement/system", system.getPath());
        // Type 3 goes to the system path and, unlike the list call, sends no token header.
        assertNull(system.getHeader("token"));
    }

    @Test
    public void errorsCarryTheirHttpAndBusinessCodes() throws Exception {
        // The action Read gives 400 and a context without a token gives 401; the request count
        // then shows neither call reached the server.
        assertEquals(400, bizCode(() -> new InboxApi().performInboxAction(ctx, "Read", 1)));
        RequestContext noToken = new RequestContext();
        noToken.baseUrl = ctx.baseUrl;
        assertEquals(401, bizCode(() -> new InboxApi().performInboxAction(noToken, "claim", 1)));
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setResponseCode(404).setBody("not here"));
        // UrlConnectionClient returns a 404 as an ordinary response with its body; the exception
        // comes from the API layer, as the next call shows.
        HttpResponse<String> missing = new UrlConnectionClient().execute(
                new HttpRequest.Builder().url(server.url("/nope").toString()).method("GET").build());
        assertEquals(404, missing.status());
        assertEquals("not here", missing.body());
        // Each request consumes one queued answer, so the 404 is queued again for fetchSurveys.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not here"));
        try {
            new SurveyApi().fetchSurveys(ctx);
            fail();
        } catch (ApiException e) {
            assertEquals(404, e.httpStatus);
        }

        server.enqueue(new MockResponse().setBody("{\"code\":5003,\"message\":\"expired\"}"));
        // An HTTP 200 whose body carries code 5003 still fails, with 5003 as the business code.
        assertEquals(5003, bizCode(() -> new SurveyApi().fetchSurveys(ctx)));

        try {
            new SurveyApi().fetchSurveys(null);
            fail();
        } catch (ApiException e) {
            // A null context fails with status 0 and business code -1.
            assertEquals(0, e.httpStatus);
            assertEquals(-1, e.bizCode);
        }

        assertEquals(3, MockHttpClient.parseQueryInt("?pageNum=3&pageSize=10", "pageNum", 1));
        // A missing key falls back to the given default, here 1.
        assertEquals(1, MockHttpClient.parseQueryInt("?pageSize=10", "pageNum", 1));
        assertFalse(MockHttpClient.isInboxDetail("https://mock.local/nexus/c/v1/inbox/list"));
    }
}
