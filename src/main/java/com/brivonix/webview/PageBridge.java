/*
 * Exposes one JavaScript-callable entry point that takes a JSON request, routes it by its action
 * to the owning page activity, and returns a JSON response string. Each request and response pair
 * goes to BridgeLog before the response is returned.
 */
package com.brivonix.webview;

import android.webkit.JavascriptInterface;

import common.BridgeJson;
import common.BridgeLog;

import org.json.JSONObject;

final class PageBridge {
    private final WebPageActivity page;

    PageBridge(WebPageActivity page) {
        this.page = page;
    }

    /**
     * Page script calls this through the WebView, which runs it on a background thread rather than
     * the UI thread.
     */
    @JavascriptInterface
    public String invoke(String requestJson) {
        String responseJson = dispatchAction(requestJson);
        BridgeLog.log("PelveVexPage", requestJson, responseJson);
        return responseJson;
    }

    /**
     * Any exception while parsing or handling, including one thrown by the page calls, comes back
     * as bad_json rather than reaching JavaScript; an unrecognised action yields unknown_action.
     */
    private String dispatchAction(String requestJson) {
        try {
            JSONObject obj = BridgeJson.parse(requestJson);
            if (obj == null) return BridgeJson.error("bad_json");
            String action = BridgeJson.action(obj);
            if ("getContext".equals(action)) {
                return BridgeJson.okData(page.buildPageInfo());
            }
            if ("close".equals(action)) {
                page.postClosed();
                return BridgeJson.ok();
            }
            if ("setChrome".equals(action)) {
                page.postChromeOptionsJson(BridgeJson.payload(obj));
                return BridgeJson.ok();
            }
            return BridgeJson.error("unknown_action");
        } catch (Exception e) {
            return BridgeJson.error("bad_json");
        }
    }
}
