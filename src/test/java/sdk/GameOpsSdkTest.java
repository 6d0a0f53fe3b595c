/*
 * Runs the survey and inbox features end to end against a local MockWebServer. Setup points
 * GameOpsSdk.baseUrl at the server, launches the game, and sends initAviaSurveySDK and
 * setUserToken through AviaSurveyBridgeJS as the game does. Teardown releases PlgPelveVex and
 * clears the base URL. Results return as scripts to the game, which toGame() parses for one
 * payload type. await() polls a condition while idling the main looper, since replies come back on
 * other threads, and nextStarted() waits for the activity the game starts.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import co.fenrevel.mtp.bubble.officialweb.AppStart;

import com.brivonix.pelvevex.PlgPelveVex;
import com.brivonix.pelvevex.R$id;
import com.brivonix.pelvevex.internal.survey.SurveyActivity;
import com.brivonix.webview.WebPageActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AviaSurveyBridgeJS;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameOpsSdkTest {

    /**
     * A one-item survey list in the server's envelope: code 200, then data.list. The tests read
     * back s1 and Q1.
     */
    private static final String LIST = "{\"code\":200,\"message\":\"success\",\"data\":{\"list\":"
            + "[{\"surveyId\":\"s1\",\"url\":\"https://survey.test/1\",\"name\":\"Q1\"}]}}";

    private MockWebServer server;
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        GameOpsSdk.baseUrl = server.url("/").toString();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        game = AppStart.launch();
        // The security token, app id, device id and language given here come back as request
        // headers, and setUserToken's value as the token header.
        call("initAviaSurveySDK", "{\"env\":\"test\",\"securityToken\":\"st-1\",\"appId\":\"app-1\",\"deviceId\":\"dev-1\",\"lang\":\"en\"}");
        call("setUserToken", "{\"token\":\"t-1\"}");
    }

    @After
    public void tearDown() throws Exception {
        PlgPelveVex.release();
        GameOpsSdk.baseUrl = "";
        server.shutdown();
    }

    private static void call(String cmd, String param) throws Exception {
        // The param is spliced in as raw text, so it must itself be JSON, such as {} or an object.
        AviaSurveyBridgeJS.callNativeFunction("{\"cmd\":\"" + cmd + "\",\"param\":" + param + "}");
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Polls every 10 ms for up to five seconds, idling the main looper each time so that
        // posted results get delivered; on timeout the final check fails with "timed out".
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The payload of the last script of that type sent to the game. */
    private static JSONObject toGame(String type) throws Exception {
        // Waits until any script of that type appears, then keeps the last match, so a repeated
        // type yields the newest payload.
        await(() -> Cocos2dxJavascriptJavaBridge.scripts.stream().anyMatch(s -> s.contains("\"type\":\"" + type + "\"")));
        String last = "";
        for (String s : Cocos2dxJavascriptJavaBridge.scripts) {
            if (s.contains("\"type\":\"" + type + "\"")) last = s;
        }
        // The text between the first ( and the last ) is the script's JSON argument; its
        // param.payload is what is returned.
        String json = last.substring(last.indexOf('(') + 1, last.lastIndexOf(')'));
        return new JSONObject(json).getJSONObject("param").getJSONObject("payload");
    }

    private Intent nextStarted() throws Exception {
        // peek leaves the intent in place until it exists; getNextStartedActivity then removes it.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void gameFetchesTheSurveyListFromTheServer() throws Exception {
        server.enqueue(new MockResponse().setBody(LIST));
        call("fetchSurveyList", "{}");
        JSONObject list = toGame("SURVEY_LIST");
        // A successful fetch reports retCode 0 to the game, although the server's envelope says
        // 200.
        assertEquals(0, list.getInt("retCode"));
        assertEquals("s1", list.getJSONArray("list").getJSONObject(0).getString("surveyId"));
        RecordedRequest req = server.takeRequest();
        assertEquals("/nexus/c/v1/survey/list", req.getPath());
        assertEquals("st-1", req.getHeader("security-token"));
        assertEquals("app-1", req.getHeader("app-id"));
        assertEquals("dev-1", req.getHeader("device-id"));
        assertEquals("en", req.getHeader("lang"));
        assertEquals("t-1", req.getHeader("token"));

        // Cleared so that toGame sees only the failure's script and not the earlier success.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        call("fetchSurveyList", "{}");
        JSONObject failed = toGame("SURVEY_LIST");
        // A 500 reply reaches the game as retCode 500 with an empty list.
        assertEquals(500, failed.getInt("retCode"));
        assertEquals(0, failed.getJSONArray("list").length());
    }

    @Test
    public void gameOpensAndClosesASurvey() throws Exception {
        server.enqueue(new MockResponse().setBody(LIST));
        // One list reply is queued for this call, and the page started must be SurveyActivity.
        call("openSurvey", "{\"surveyId\":\"s1\"}");
        Intent intent = nextStarted();
        assertEquals(SurveyActivity.class.getName(), intent.getComponent().getClassName());
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        // closeSurvey finishes the open page and reports closed together with the survey id.
        call("closeSurvey", "{}");
        assertTrue(survey.isFinishing());
        JSONObject result = toGame("SURVEY_RESULT");
        assertEquals("closed", result.getString("event"));
        assertEquals("s1", result.getString("surveyId"));
    }

    @Test
    public void popupInvitesToTheFirstSurvey() throws Exception {
        server.enqueue(new MockResponse().setBody(LIST));
        call("openSurveyPopup", "{}");
        // The popup appears only after the list reply, so the test polls for a showing dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Q1", ((TextView) dialog.findViewById(R$id.pelvevex_survey_popup_title)).getText().toString());
        dialog.findViewById(R$id.pelvevex_survey_popup_start).performClick();
        assertEquals(SurveyActivity.class.getName(), nextStarted().getComponent().getClassName());

        call("openSurveyPopup", "{}");
        // Waits for a dialog other than the first before pressing close, which must report
        // declined.
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R$id.pelvevex_survey_popup_close).performClick();
        assertEquals("declined", toGame("SURVEY_RESULT").getString("event"));
    }

    @Test
    public void inboxActionsPostAndNeedAUserToken() throws Exception {
        List<String> events = new ArrayList<>();
        // The callback gets id, code, message and data; this test records id, code and data.
        PlgPelveVex.init(game, com.brivonix.pelvevex.PelveVexInitConfig.builder().securityToken("st-1").build(),
                (id, code, msg, data) -> events.add(id + " " + code + " " + data));
        PlgPelveVex.setUserToken("t-1");
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"inboxId\":5,\"claimStatus\":1}}"));
        // Claiming inbox 5 sends a POST with inboxId in the JSON body and reports event 14 with
        // code 0 and the server's data.
        PlgPelveVex.updateInbox(PlgPelveVex.ACTION_CLAIM, 5);
        await(() -> events.size() == 1);
        RecordedRequest req = server.takeRequest();
        assertEquals("POST", req.getMethod());
        assertEquals("/nexus/c/v1/inbox/claim", req.getPath());
        assertEquals(5, new JSONObject(req.getBody().readUtf8()).getInt("inboxId"));
        assertEquals("14 0 {\"inboxId\":5,\"claimStatus\":1}", events.get(0));

        // Without a user token the claim fails with code 401, and the server still sees only one
        // request.
        PlgPelveVex.setUserToken(null);
        PlgPelveVex.updateInbox(PlgPelveVex.ACTION_CLAIM, 5);
        await(() -> events.size() == 2);
        assertTrue(events.get(1).startsWith("14 401 "));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void pageCallsReachTheOpenPageAndFailuresReachTheGame() throws Exception {
        // A null activity makes openPage fail, and the game hears of it as a failed SURVEY_RESULT
        // naming openPage.
        PlgPelveVex.openPage(null, "https://example.test/a");
        JSONObject failed = toGame("SURVEY_RESULT");
        assertEquals("failed", failed.getString("event"));
        assertEquals("openPage", failed.getString("retMsg"));

        List<String> events = new ArrayList<>();
        PlgPelveVex.init(game, com.brivonix.pelvevex.PelveVexInitConfig.builder().build(),
                (id, code, msg, data) -> events.add(id + " " + data));
        PlgPelveVex.openPage(game, "https://example.test/a", "Help");
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, nextStarted()).setup().get();
        // Hiding the bottom bar acts on the open page, setting its nav view to GONE.
        PlgPelveVex.setPageBottomBarVisible(false);
        assertEquals(View.GONE, page.findViewById(R$id.pelvevex_page_nav).getVisibility());
        // closePage finishes the page and sends exactly one closed event through the init
        // callback.
        PlgPelveVex.closePage();
        assertTrue(page.isFinishing());
        assertEquals(1, events.size());
        assertTrue(events.get(0).contains("\"event\":\"closed\""));
    }
}
