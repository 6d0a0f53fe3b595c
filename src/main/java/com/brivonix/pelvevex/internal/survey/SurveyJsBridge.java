/*
 * Receives JSON messages from the survey page's script, parses them with BridgeMessages, routes
 * each by its action name to SurveyActivity, and returns a JSON reply string synchronously.
 * Actions that change the screen (close, ready, openCustomer) are only queued on the activity's UI
 * thread, so an ok reply means the request was accepted, not that it has already taken effect.
 * Every request and reply pair is logged.
 */
package com.brivonix.pelvevex.internal.survey;

import android.webkit.JavascriptInterface;

import common.BridgeLog;
import bridge.BridgeMessages;

import org.json.JSONObject;

import pelvevex.analytics.PelveVexAnalytics;

public final class SurveyJsBridge {
  private final SurveyActivity activity;

  SurveyJsBridge(SurveyActivity activity) {
    this.activity = activity;
  }

  /**
   * Called by the WebView on its JavaScript thread; the string returned is what the page's call
   * receives.
   */
  @JavascriptInterface
  public String invoke(String message) {
    String response = dispatch(message);
    BridgeLog.log("PelveVexSurvey", message, response);
    return response;
  }

  private String dispatch(String message) {
    try {
      JSONObject request = BridgeMessages.parse(message);
      if (request == null) return BridgeMessages.error("bad_json");
      String action = BridgeMessages.action(request);
      if ("getContext".equals(action))
      	return BridgeMessages.okWithData(BridgeMessages.toJson(activity.getStateJson()));
      if ("close".equals(action)) {
        CloseResult result = CloseResult.parse(BridgeMessages.params(request));
        // A close whose parameters CloseResult cannot parse is rejected with bad_status, and the
        // survey stays open.
        if (result == null) return BridgeMessages.error("bad_status");
        activity.postClose(result);
        return BridgeMessages.ok();
      }
      if ("openCustomer".equals(action)) {
        JSONObject params = BridgeMessages.params(request);
        String error = CustomerRequest.validate(params);
        if (error != null) return BridgeMessages.error(error);
        // Validation errors are returned before parsing; a throttled request is refused with
        // customer_busy.
        if (!activity.openCustomer(CustomerRequest.parse(params))) return BridgeMessages.error("customer_busy");
        return BridgeMessages.ok();
      }
      if ("setChrome".equals(action)) {
        activity.setChrome(BridgeMessages.params(request));
        return BridgeMessages.ok();
      }
      if ("holdLoading".equals(action))
      	return activity.holdLoading() ? BridgeMessages.ok() : BridgeMessages.error("loading_dismissed");
      if ("ready".equals(action)) {
        JSONObject params = BridgeMessages.params(request);
        // Missing parameters are passed on as an empty state string.
        activity.postReady(params == null ? "" : params.optString("state", ""));
        return BridgeMessages.ok();
      }
      if ("track".equals(action)) {
        String error = PelveVexAnalytics.track(BridgeMessages.params(request));
        if (error != null) return BridgeMessages.error(error);
        return BridgeMessages.ok();
      }
      return BridgeMessages.error("unknown_action");
    } catch (Exception error) {
      return BridgeMessages.error("bad_json");
    }
  }
}
