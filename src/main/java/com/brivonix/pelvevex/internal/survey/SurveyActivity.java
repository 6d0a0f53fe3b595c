/*
 * Hosts one survey web page and reports at most one result per opened survey to SurveyBridge. The
 * page's script reaches it through SurveyJsBridge, whose calls arrive off the UI thread and are
 * hopped onto it with runOnUiThread. Showing the loaded page is gated by a small state machine: if
 * the page asks to hold loading, the base completion waits until the page reports ready or a
 * 10-second timeout fires. The resultReported flag makes every exit path (close, back, error,
 * destroy, new intent) report once, and it is reset each time a new survey starts.
 */
package com.brivonix.pelvevex.internal.survey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brivonix.pelvevex.R$color;
import com.brivonix.pelvevex.R$drawable;
import com.brivonix.pelvevex.R$id;
import com.brivonix.pelvevex.R$layout;
import com.brivonix.pelvevex.R$string;
import com.brivonix.webview.WebChromeActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import sdk.Logger;

public final class SurveyActivity extends WebChromeActivity {
  private static final String TAG = "SurveyActivity";

  // States of the H5 loading handshake: idle, held by the page, ready to show.
  private static final int LOAD_IDLE = 0;

  private static final int LOAD_HELD = 1;

  private static final int LOAD_READY = 2;

  /**
   * Delay after a successful holdLoading before onH5ReadyTimeout shows the page even though the
   * script never reported ready.
   */
  private static final long LOAD_TIMEOUT_MS = 10000L;

  /**
   * Bound to the main looper so the timeout runs on the UI thread, where it can be cancelled by
   * cancelLoadHold, markReadyAndShow or showErrorOverlay.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Atomic because holdLoading runs on the WebView's JavaScript thread while onProgressComplete
   * runs on the UI thread; compareAndSet decides which of them claims the IDLE state first.
   */
  private final AtomicInteger loadState = new AtomicInteger(LOAD_IDLE);

  /**
   * Kept as one instance so every removeCallbacks call cancels exactly the Runnable that
   * postDelayed scheduled.
   */
  private final Runnable loadTimeoutTask = this::onH5ReadyTimeout;

  private final OpenThrottle throttle = new OpenThrottle();

  private String surveyId = "";

  /**
   * Volatile because getStateJson reads it on the bridge thread while resetForOpen writes it on
   * the UI thread.
   */
  private volatile String stateJson = "{}";

  /**
   * True once the current survey's result has been sent, or deliberately suppressed by
   * forceFinish, so later exit paths send nothing.
   */
  private boolean resultReported;

  @Override
  protected Object createJsBridge() {
    return new SurveyJsBridge(this);
  }

  @Override
  protected String getDefaultTitle() {
    return getString(R$string.pelvevex_survey_popup_header);
  }

  @Override
  protected boolean isLoadingOverlayEnabled() {
    return false;
  }

  @Override
  protected void showErrorOverlay() {
    // Cancels a pending ready timeout so it cannot later mark the page ready and run the
    // completion over the error overlay.
    handler.removeCallbacks(loadTimeoutTask);
    getOverlay().showError(getString(R$string.pelvevex_survey_load_failed), 
    	getString(R$string.pelvevex_survey_close), R$drawable.pelvevex_btn_filled, 
    	ContextCompat.getColor(this, R$color.pelvevex_chrome_icon), this::onLoadErrorAction);
  }

  @Override
  protected void onExitRequested() {
    finishSurvey("closed", null, null);
  }

  @Override
  protected void onPageLoadStarted() {
    // Every new page load drops any earlier hold, so a hold left by a previous page does not gate
    // this one.
    cancelLoadHold();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SurveyOpenParams params = SurveyBridge.parseIntent(getIntent());
    // Without parameters there is no survey id, so the failure is reported under an empty id and
    // resultReported is set first so that onDestroy does not report a second result.
    if (params == null || TextUtils.isEmpty(params.url)) {
      Logger.error(TAG, "missing open params");
      resultReported = true;
      SurveyBridge.reportResult("", "failed", "empty_url", null);
      finish(); 
      return;
    }
    setPageLayout(R$layout.pelvevex_activity_page, ContextCompat.getColor(this, R$color.pelvevex_survey_content));
    ((ProgressBar) findViewById(R$id.pelvevex_web_loading_progress)).setIndeterminateDrawable(
    	ContextCompat.getDrawable(this, R$drawable.pelvevex_survey_progress_ring));
    // Attached before startSurvey and detached in onDestroy, bracketing the survey's lifetime.
    SurveyBridge.attach(this);
    startSurvey(params);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent so a later getIntent returns the newest request.
    setIntent(intent);
    SurveyOpenParams params = SurveyBridge.parseIntent(intent);
    if (params != null && !TextUtils.isEmpty(params.url)) {
      // The running survey is reported as closed before resetForOpen clears the flag for the new
      // one; an intent without a URL leaves the current survey running.
      reportResult("closed", null, null);
      startSurvey(params);
    }
  }

  @Override
  protected void onDestroy() {
    handler.removeCallbacks(loadTimeoutTask);
    // A configuration change recreates the activity instead of ending the survey, so no result is
    // sent then.
    if (!isChangingConfigurations()) {
      reportResult(isErrorShown() ? "failed" : "closed",
      	isErrorShown() ? "load_error" : null, null);
    }
    SurveyBridge.detach(this);
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    WebView webView = getWebView();
    // Back first walks the WebView history; with no history or with the error overlay shown, it
    // ends the survey as failed/load_error or closed.
    if (isErrorShown() || webView == null || !webView.canGoBack()) {
      if (isErrorShown()) finishSurvey("failed", "load_error", null);
      else finishSurvey("closed", null, null);
      return;
    }
    webView.goBack();
  }

  @Override
  protected void onProgressComplete() {
    // The base completion runs only in READY, or from IDLE, which is then switched to READY.
    // Example: the page calls holdLoading (state 1) and progress reaches 100, so the compareAndSet
    // fails and nothing is shown; a later ready sets 2 and calls this again, which now passes.
    if (loadState.get() == LOAD_READY || loadState.compareAndSet(LOAD_IDLE, LOAD_READY)) {
      super.onProgressComplete();
    }
  }

  @Override
  protected String getBridgeName() {
    // Name under which the JavaScript object is exposed to the page; SurveyJsBridge logs its
    // traffic under the same name.
    return "PelveVexSurvey";
  }

  String getStateJson() {
    String state = stateJson;
    // A null or empty state yields "{}", so getContext always hands the page a JSON object string.
    return state == null || state.isEmpty() ? "{}" : state;
  }

  void setChrome(JSONObject options) {
    postChromeOptions(options);
  }

  void postClose(CloseResult result) {
    runOnUiThread(() -> handleClose(result));
  }

  void postClosed() {
    runOnUiThread(this::finishClosed);
  }

  void postForceFinish() {
    runOnUiThread(this::forceFinish);
  }

  void postReady(String state) {
    runOnUiThread(() -> onH5Ready(state));
  }

  boolean openCustomer(CustomerRequest request) {
    // A null request counts as accepted: it returns true and opens nothing.
    if (request == null) return true;
    // Returning false here makes the bridge reply customer_busy to the page.
    if (!throttle.tryAcquire(SystemClock.uptimeMillis())) {
      Logger.warn(TAG, "openCustomer ignored: too frequent id=" + surveyId);
      return false;
    }
    runOnUiThread(() -> openCustomerOnUi(request));
    return true;
  }

  boolean holdLoading() {
    // Only the first hold from IDLE schedules the timeout; a repeated hold while HELD returns true
    // without rescheduling, and once READY it returns false.
    if (loadState.compareAndSet(LOAD_IDLE, LOAD_HELD)) {
      Logger.info(TAG, "h5 hold loading id=" + surveyId);
      handler.postDelayed(loadTimeoutTask, LOAD_TIMEOUT_MS);
      return true;
    }
    return loadState.get() == LOAD_HELD;
  }

  private void handleClose(CloseResult result) {
    finishSurvey(result.status, null, result.data);
  }

  private void finishClosed() {
    finishSurvey("closed", null, null);
  }

  private void forceFinish() {
    // Marks the result as reported without sending one, so onDestroy stays silent for this survey.
    resultReported = true;
    finish();
  }

  private void onLoadErrorAction(View view) {
    finishSurvey("failed", "load_error", null);
  }

  private void openCustomerOnUi(CustomerRequest request) {
    // The request was posted from the bridge thread and may arrive after the survey has already
    // begun closing.
    if (isFinishing()) return;
    String id = surveyId;
    SurveyBridge.openCustomer(id, request.target, request.buildPayload(id));
    if (request.closeSurvey) finishSurvey("closed", "open_customer", null);
  }

  private void onH5Ready(String state) {
    Logger.info(TAG, "h5 ready id=" + surveyId + " state=" + state);
    markReadyAndShow();
  }

  private void onH5ReadyTimeout() {
    Logger.warn(TAG, "h5 ready timeout id=" + surveyId);
    markReadyAndShow();
  }

  private void startSurvey(SurveyOpenParams params) {
    // Reset comes before loading so the flag, id, context state and load hold belong to the new
    // survey when its page starts.
    resetForOpen(params);
    beginLoading();
    Logger.info(TAG, "load surveyId=" + surveyId + " url=" + params.url);
    // If loadUrlIfAllowed refuses the URL, the survey ends as failed with reason invalid_url.
    if (!loadUrlIfAllowed(params.url, params.loadParams))
    	finishSurvey("failed", "invalid_url", null);
  }

  private void resetForOpen(SurveyOpenParams params) {
    resultReported = false;
    surveyId = params.surveyId;
    stateJson = params.contextJson();
    applyOptions(params.pageOptions);
    cancelLoadHold();
  }

  private void cancelLoadHold() {
    handler.removeCallbacks(loadTimeoutTask);
    loadState.set(LOAD_IDLE);
  }

  private void markReadyAndShow() {
    handler.removeCallbacks(loadTimeoutTask);
    loadState.set(LOAD_READY);
    onProgressComplete();
  }

  private void finishSurvey(String status, @Nullable String reason, @Nullable JSONObject data) {
    reportResult(status, reason, data);
    // Skips finish when the activity is already finishing, such as when this is reached from the
    // error or close paths a second time.
    if (!isFinishing()) finish();
  }

  private void reportResult(String status, @Nullable String reason, @Nullable JSONObject data) {
    if (resultReported) return;
    resultReported = true;
    SurveyBridge.reportResult(surveyId, status, reason, data);
  }
}
