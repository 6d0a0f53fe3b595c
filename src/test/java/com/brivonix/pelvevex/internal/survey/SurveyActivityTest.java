/*
 * Checks the survey flow of SurveyBridge under Robolectric. open() has the bridge start
 * SurveyActivity from a running AppActivity and builds the activity from that intent. The tests
 * then act as the page by passing JSON requests to the WebView's "PelveVexSurvey" JavaScript
 * interface and read its JSON answers. Every report from the bridge reaches the callback set in
 * setUp as "<id> <data>", and event() parses the data part. Tests cover the loading overlay, close
 * and openCustomer results, release, and each failure reason, asserting how many reports each path
 * makes.
 */
package com.brivonix.pelvevex.internal.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.brivonix.pelvevex.R$id;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    /**
     * Reports in arrival order. In these tests, id 11 carries the survey's end event and id 12
     * carries the customer target.
     */
    private final List<String> events = new ArrayList<>();
    private AppActivity game;

    @Before
    public void setUp() {
        // The callback is set through a static call, so tearDown clears it to keep this test's
        // list from receiving later reports.
        SurveyBridge.setCallback((id, code, msg, data) -> events.add(id + " " + data));
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Removes the splash intent, so the next started intent that open() takes is the survey's.
        shadowOf(game).getNextStartedActivity(); // the splash
    }

    @After
    public void tearDown() {
        SurveyBridge.setCallback(null);
    }

    private ActivityController<SurveyActivity> open(String id, String url) {
        SurveyBridge.open(game, id, url, null);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), started.getComponent().getClassName());
        // setup() creates and resumes the activity, so its WebView exists and has loaded the URL.
        return Robolectric.buildActivity(SurveyActivity.class, started).setup();
    }

    private static WebView webOf(SurveyActivity survey) {
        return (WebView) ((ViewGroup) survey.findViewById(R$id.pelvevex_page_web_container)).getChildAt(0);
    }

    private static JSONObject invoke(SurveyActivity survey, String request) throws Exception {
        // The interface is looked up under the name the page uses; invoke takes a JSON request
        // string and returns a JSON answer with code, msg and data.
        SurveyJsBridge bridge = (SurveyJsBridge) shadowOf(webOf(survey)).getJavascriptInterface("PelveVexSurvey");
        return new JSONObject(bridge.invoke(request));
    }

    private static JSONObject event(String recorded) throws Exception {
        // Drops the id and the space: "11 {...}" gives "{...}".
        return new JSONObject(recorded.substring(recorded.indexOf(' ') + 1));
    }

    @Test
    public void opensTheSurveyUrlAndHoldsLoadingUntilReady() throws Exception {
        SurveyActivity survey = open("s1", "https://survey.test/1").get();
        WebView web = webOf(survey);
        assertEquals("https://survey.test/1", shadowOf(web).getLastLoadedUrl());
        View loading = survey.findViewById(R$id.pelvevex_web_loading);

        // A hold keeps the overlay up even at 100% progress, until ready hides it; a hold asked
        // for after that is refused with loading_dismissed.
        assertEquals(0, invoke(survey, "{\"action\":\"holdLoading\"}").getInt("code"));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, loading.getVisibility());
        invoke(survey, "{\"action\":\"ready\",\"params\":{\"state\":\"shown\"}}");
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("loading_dismissed", invoke(survey, "{\"action\":\"holdLoading\"}").getString("msg"));

        // A new page start shows the overlay again and allows a new hold.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://survey.test/2", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(0, invoke(survey, "{\"action\":\"holdLoading\"}").getInt("code"));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // With no ready call, the overlay is gone within 10 s of looper time, so a hold lasts no
        // longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void closeFromThePageReportsOneResultWithItsData() throws Exception {
        ActivityController<SurveyActivity> c = open("s1", "https://survey.test/1");
        invoke(c.get(), "{\"action\":\"close\",\"params\":{\"status\":\"completed\",\"data\":{\"score\":3}}}");
        assertTrue(c.get().isFinishing());
        // After the full teardown exactly one report exists, so the close and the destroy do not
        // both report.
        c.pause().stop().destroy();
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("11 "));
        JSONObject result = event(events.get(0));
        assertEquals("completed", result.getString("event"));
        assertEquals("s1", result.getString("surveyId"));
        assertEquals(3, result.getJSONObject("data").getInt("score"));
    }

    @Test
    public void pageActionsAnswerAndOpenCustomerIsThrottled() throws Exception {
        SurveyActivity survey = open("s1", "https://survey.test/1").get();
        // A close without a status is refused and leaves the survey open.
        assertEquals("bad_status", invoke(survey, "{\"action\":\"close\",\"params\":{}}").getString("msg"));
        assertFalse(survey.isFinishing());
        assertEquals("s1", invoke(survey, "{\"action\":\"getContext\"}").getJSONObject("data").getString("surveyId"));
        assertEquals("missing_event", invoke(survey, "{\"action\":\"track\",\"params\":{}}").getString("msg"));
        assertEquals(0, invoke(survey, "{\"action\":\"track\",\"params\":{\"event\":\"q1_answered\"}}").getInt("code"));
        // A request that is not JSON is answered with bad_json.
        assertEquals("bad_json", invoke(survey, "x").getString("msg"));

        assertEquals(0, invoke(survey, "{\"action\":\"openCustomer\",\"params\":{\"target\":\"vip\"}}").getInt("code"));
        // The second openCustomer right after the first is refused with customer_busy, and only
        // the first one reports.
        assertEquals("customer_busy", invoke(survey, "{\"action\":\"openCustomer\",\"params\":{\"target\":\"vip\"}}").getString("msg"));
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("12 "));
        assertEquals("s1", event(events.get(0)).getString("surveyId"));
        assertEquals("vip", event(events.get(0)).getString("target"));
        assertFalse(survey.isFinishing());

        events.clear();
        SurveyActivity other = open("s2", "https://survey.test/2").get();
        // With closeSurvey set, the customer report comes first, then a closed result whose reason
        // is open_customer.
        invoke(other, "{\"action\":\"openCustomer\",\"params\":{\"target\":\"vip\",\"closeSurvey\":true}}");
        assertTrue(other.isFinishing());
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("12 "));
        assertTrue(events.get(1).startsWith("11 "));
        assertEquals("closed", event(events.get(1)).getString("event"));
        assertEquals("open_customer", event(events.get(1)).getString("reason"));
    }

    @Test
    public void releaseClosesTheOpenSurveyWithoutAResult() throws Exception {
        ActivityController<SurveyActivity> c = open("s1", "https://survey.test/1");
        // Release finishes the survey, and neither the finish nor the later destroy reports
        // anything.
        SurveyBridge.release();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertTrue(events.isEmpty());
    }

    @Test
    public void missingUrlRefusedUrlLoadErrorAndPlainDestroyEachReportOnce() throws Exception {
        Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class);
        // Without a URL the activity finishes at once and reports failed with reason empty_url.
        assertTrue(Robolectric.buildActivity(SurveyActivity.class, noUrl).setup().get().isFinishing());
        assertEquals("failed", event(events.get(0)).getString("event"));
        assertEquals("empty_url", event(events.get(0)).getString("reason"));

        // A javascript: URL is refused with invalid_url and the activity finishes.
        assertTrue(open("s1", "javascript:alert(1)").get().isFinishing());
        assertEquals("invalid_url", event(events.get(1)).getString("reason"));

        ActivityController<SurveyActivity> c = open("s1", "https://survey.test/1");
        WebView web = webOf(c.get());
        // The error is for the main frame, which is what brings up the error view.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://survey.test/1"); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, null);
        assertEquals(View.VISIBLE, c.get().findViewById(R$id.pelvevex_web_error).getVisibility());
        c.get().findViewById(R$id.pelvevex_web_error_action).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // Three reports in all, one for each failure; the error path's finish and destroy add no
        // closed report.
        assertEquals(3, events.size());
        assertEquals("failed", event(events.get(2)).getString("event"));
        assertEquals("load_error", event(events.get(2)).getString("reason"));

        // A destroy with no close from the page still reports closed.
        open("s3", "https://survey.test/3").pause().stop().destroy();
        assertEquals(4, events.size());
        assertEquals("closed", event(events.get(3)).getString("event"));
    }
}
