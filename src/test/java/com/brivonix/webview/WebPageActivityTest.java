/*
 * Tests, under Robolectric, how WebPageRouter.open starts WebPageActivity from the game activity
 * and how the page reports its outcome through the router's callback. setUp installs a callback
 * that records each report in a shared list, then starts AppActivity and drains the activity it
 * launches. tearDown clears the callback and the language override again, since both are static
 * and would leak into later tests. The helpers build the page from the captured intent, fake
 * main-frame GET requests for the WebViewClient, and call the page's JavaScript bridge directly.
 * The tests cover loading, failure reasons, script control of the chrome and navigation handling.
 */
package com.brivonix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivonix.pelvevex.R$id;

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

import support.ContextResolver;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    /**
     * Each entry is the callback's id, a space, then its data string, in the order the callback
     * fired; the code and msg arguments are dropped.
     */
    private final List<String> results = new ArrayList<>();
    private AppActivity game;

    @Before
    public void setUp() {
        WebPageRouter.setCallback((id, code, msg, data) -> results.add(id + " " + data));
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Draining this launch here means open() finds the page's intent as the next started
        // activity, not this earlier one.
        shadowOf(game).getNextStartedActivity(); // the splash
    }

    @After
    public void tearDown() {
        WebPageRouter.setCallback(null);
        ContextResolver.setLanguage(null);
    }

    /**
     * Goes through WebPageRouter rather than building the intent by hand, so the extras the router
     * writes are what the page reads. It asserts the intent targets WebPageActivity, then runs it
     * through setup to the resumed state.
     */
    private ActivityController<WebPageActivity> open(String url, WebPageOptions options) {
        WebPageRouter.open(game, url, options);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WebPageActivity.class, started).setup();
    }

    /**
     * A stub request that is main-frame, not a redirect, with a gesture and a GET method, which is
     * what the client's main-frame branches look at.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Fetches the object registered under "PelveVexPage", passes the raw request string to invoke,
     * and parses the reply as JSON so tests can read code, msg and data.
     */
    private static JSONObject answer(WebPageActivity page, String request) throws Exception {
        PageBridge bridge = (PageBridge) shadowOf(page.getWebView()).getJavascriptInterface("PelveVexPage");
        return new JSONObject(bridge.invoke(request));
    }

    @Test
    public void opensTheUrlWithItsTitleAndReportsOneCloseOnBack() {
        ActivityController<WebPageActivity> c = open("https://example.test/a",
                WebPageOptions.builder().title("Help").chromeColor("#FFFFFF").build());
        WebPageActivity page = c.get();
        assertEquals("https://example.test/a", shadowOf(page.getWebView()).getLastLoadedUrl());
        TextView title = page.findViewById(R$id.pelvevex_page_title);
        assertEquals("Help", title.getText().toString());
        // With a #FFFFFF chrome the title is expected in 0xFF212121, which pins the text colour
        // the page picks for that bar colour.
        assertEquals(0xFF212121, title.getCurrentTextColor());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        c.pause().stop().destroy();
        assertEquals(1, results.size());
        // JSONObject writes "/" as "\/", hence the escaped URL; the single entry shows that back
        // plus destroy give exactly one closed report.
        assertEquals("13 {\"event\":\"closed\",\"url\":\"https:\\/\\/example.test\\/a\"}", results.get(0));
    }

    @Test
    public void missingOrRefusedUrlsAndLoadErrorsFailThePage() throws Exception {
        Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class);
        // An intent built without the router carries no URL, so the page finishes at once and
        // results[0] is a failure naming empty_url.
        assertTrue(Robolectric.buildActivity(WebPageActivity.class, noUrl).setup().get().isFinishing());
        assertTrue(results.get(0).contains("\"event\":\"failed\"") && results.get(0).contains("empty_url"));

        // A javascript: URL is refused before loading and reported as invalid_url.
        WebPageActivity bad = open("javascript:alert(1)", null).get();
        assertTrue(bad.isFinishing());
        assertTrue(results.get(1).contains("failed") && results.get(1).contains("invalid_url"));

        ActivityController<WebPageActivity> c = open("https://example.test/b", null);
        WebPageActivity page = c.get();
        WebView web = page.getWebView();
        // A main-frame error shows the error view; the retry button below reloads once, hides it
        // and shows the loading view.
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame("https://example.test/b"), null);
        View error = page.findViewById(R$id.pelvevex_web_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        page.findViewById(R$id.pelvevex_web_error_action).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R$id.pelvevex_web_loading).getVisibility());
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame("https://example.test/b"), null);
        page.onBackPressed();
        c.pause().stop().destroy();
        // Three reports in all: after the second load error, back and destroy add no closed
        // report, so the last entry is a load_error failure.
        assertEquals(3, results.size());
        assertTrue(results.get(2).contains("failed") && results.get(2).contains("load_error"));
    }

    @Test
    public void pageScriptControlsTheChrome() throws Exception {
        // Set before open so the page's getContext answer carries "fr".
        ContextResolver.setLanguage("fr");
        ActivityController<WebPageActivity> c = open("https://example.test/c", null);
        WebPageActivity page = c.get();
        assertEquals(0, answer(page, "{\"action\":\"setChrome\",\"params\":{\"titleBarVisible\":false}}").getInt("code"));
        assertEquals(View.GONE, page.findViewById(R$id.pelvevex_page_title_bar).getVisibility());
        assertEquals("fr", answer(page, "{\"action\":\"getContext\"}").getJSONObject("data").getString("lang"));
        assertEquals("bad_json", answer(page, "{").getString("msg"));
        assertEquals("unknown_action", answer(page, "{\"action\":\"x\"}").getString("msg"));
        // Neither the setChrome and getContext calls nor the bad_json and unknown_action replies
        // report anything through the router.
        assertTrue(results.isEmpty());
        answer(page, "{\"action\":\"close\"}");
        assertTrue(page.isFinishing());
        c.pause().stop().destroy();
        assertEquals(1, results.size());
        assertTrue(results.get(0).contains("closed"));
    }

    @Test
    public void mainFrameNavigationUpgradesHandsOffOrFallsBack() {
        WebPageActivity page = open("https://example.test/d", null).get();
        WebView web = page.getWebView();
        // An http main-frame URL is taken over and loaded again as https; the true result means
        // the WebView does not load the original.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mainFrame("http://x.test/")));
        assertEquals("https://x.test/", shadowOf(web).getLastLoadedUrl());
        // An https URL returns false, so the WebView loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mainFrame("https://y.test/")));

        // A tel: URL is handed off in an ACTION_VIEW intent with the same data string.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mainFrame("tel:1")));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:1", dial.getDataString());

        // With this check on, starting an activity that nothing resolves fails, so the intent:
        // URL's target package has no handler. The page then starts nothing and loads its
        // percent-decoded S.browser_fallback_url instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String intentUrl = "intent://scan/#Intent;scheme=nohandler;package=test.none;"
                + "S.browser_fallback_url=https%3A%2F%2Ffallback.test%2F;end";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mainFrame(intentUrl)));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("https://fallback.test/", shadowOf(web).getLastLoadedUrl());
    }
}
