/*
 * Shows a URL passed in the intent inside the toolbar chrome and reports to WebPageRouter how the
 * page ended. Each load starts with resultReported cleared, and reportResultOnce lets only the
 * first status through. Closing, failing, a new intent or destruction therefore report at most
 * once per URL. Calls from the page's JavaScript bridge arrive through the post* methods and run
 * on the UI thread before they change the chrome or close the page.
 */
package com.brivonix.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brivonix.pelvevex.R$color;
import com.brivonix.pelvevex.R$drawable;
import com.brivonix.pelvevex.R$layout;
import com.brivonix.pelvevex.R$string;

import support.ContextResolver;

import org.json.JSONObject;

/** 打开网页 Activity。 */
public final class WebPageActivity extends WebChromeActivity {

  private static final String TAG = "WebPageActivity";

  /**
   * URL of the current load; it is the value sent with each result.
   */
  private String url = "";
  /**
   * Set once a result has gone to the router for the current URL; loadParams clears it.
   */
  private boolean resultReported;

  @Override
  protected String getBridgeName() {
    return "PelveVexPage";
  }

  @Override
  protected Object createJsBridge() {
    return new PageBridge(this);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Params count as valid only with a non-empty URL; only then is the layout built and the
    // activity registered.
    PageParams params = WebPageRouter.parseParams(getIntent());
    if (params != null && !TextUtils.isEmpty(params.url)) {
      setPageLayout(
          R$layout.pelvevex_activity_page,
          ContextCompat.getColor(this, R$color.pelvevex_page_content));
      WebPageRouter.register(this);
      loadParams(params);
      return;
    }
    Log.e(TAG, "missing open params");
    // Marked as reported before the report is sent, so onDestroy, which follows finish, sends
    // nothing more.
    resultReported = true;
    WebPageRouter.reportResult("", "failed", "empty_url");
    finish();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    PageParams params = WebPageRouter.parseParams(intent);
    if (params != null && !TextUtils.isEmpty(params.url)) {
      // Reports the old page as closed while url still holds it; loadParams then resets url and
      // the flag for the new page. An intent without a URL is ignored, and the current page stays.
      reportResultOnce("closed", null);
      loadParams(params);
    }
  }

  private void loadParams(PageParams params) {
    resultReported = false;
    url = params.url;
    applyPageConfig(
        params.title,
        params.titleBarVisible,
        params.titleBarBackButtonVisible,
        params.bottomBarVisible,
        params.statusBarVisible,
        params.navigationBarVisible,
        params.chromeColor);
    // The loading layer is shown before the load is requested; if loadUrlIfAllowed refuses the
    // URL, the activity finishes with failed/invalid_url.
    beginLoading();
    Log.i(TAG, "load url=" + url);
    if (!loadUrlIfAllowed(params.url, params.allowFileAccess)) {
      finishWithResult("failed", "invalid_url");
    }
  }

  /**
   * Returns an object holding the current language; if the put throws, the object is returned
   * empty.
   */
  JSONObject buildPageInfo() {
    JSONObject info = new JSONObject();
    try {
      info.put("lang", ContextResolver.getLanguage());
    } catch (Exception ignored) {
    }
    return info;
  }

  @Override
  protected void onExitRequested() {
    closeWithStatus();
  }

  @Override
  protected void showErrorOverlay() {
    getOverlay()
        .showError(
            getString(R$string.pelvevex_page_load_failed),
            getString(R$string.pelvevex_page_retry),
            R$drawable.pelvevex_btn_outline,
            ContextCompat.getColor(this, R$color.pelvevex_text_primary),
            this::onRetryClick);
  }

  @Override
  public void onBackPressed() {
    WebView webView = getWebView();
    // While the error layer shows, back closes the page with a failure instead of walking the
    // history.
    if (!isErrorShown() && webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      closeWithStatus();
    }
  }

  private void finishWithResult(String status, String reason) {
    reportResultOnce(status, reason);
    // Avoids a second finish call when the activity is already finishing.
    if (!isFinishing()) {
      finish();
    }
  }

  private void reportResultOnce(String status, String reason) {
    if (resultReported) {
      return;
    }
    resultReported = true;
    WebPageRouter.reportResult(url, status, reason);
  }

  /**
   * An error on screen turns any close into failed/load_error; otherwise the page is closed with
   * no reason.
   */
  private void closeWithStatus() {
    if (isErrorShown()) {
      finishWithResult("failed", "load_error");
    } else {
      finishWithResult("closed", null);
    }
  }

  @Override
  protected void onDestroy() {
    // Reporting is skipped during configuration changes because the activity is being recreated;
    // any other destroy reports the current state if nothing was reported yet.
    if (!isChangingConfigurations()) {
      reportResultOnce(
          isErrorShown() ? "failed" : "closed",
          isErrorShown() ? "load_error" : null);
    }
    WebPageRouter.unregister(this);
    super.onDestroy();
  }

  // ---- 桥接接口调用的方法，切到 UI 线程执行 ----

  void postClosed() {
    runOnUiThread(this::closeAsClosed);
  }

  void postCancelled() {
    runOnUiThread(this::closeAsCancelled);
  }

  void postSuccess() {
    runOnUiThread(this::markSuccessAndFinish);
  }

  void postTitleBarVisible(boolean visible) {
    runOnUiThread(() -> applyTitleBarVisible(visible));
  }

  void postTitleBackButtonVisible(boolean visible) {
    runOnUiThread(() -> applyTitleBackButtonVisible(visible));
  }

  void postBottomBarVisible(boolean visible) {
    runOnUiThread(() -> applyBottomBarVisible(visible));
  }

  void postStatusBarVisible(boolean visible) {
    runOnUiThread(() -> applyStatusBarVisible(visible));
  }

  void postNavigationBarVisible(boolean visible) {
    runOnUiThread(() -> applyNavigationBarVisible(visible));
  }

  void postChromeOptionsJson(JSONObject options) {
    postChromeOptions(options);
  }

  private void closeAsClosed() {
    finishWithResult("closed", null);
  }

  private void closeAsCancelled() {
    finishWithResult("closed", null);
  }

  private void markSuccessAndFinish() {
    // Marks the result as reported without sending one, so onDestroy reports nothing for this
    // page.
    resultReported = true;
    finish();
  }

  private void applyTitleBarVisible(boolean visible) {
    setTitleBarVisible(visible);
  }

  private void applyTitleBackButtonVisible(boolean visible) {
    setTitleBackButtonVisible(visible);
  }

  private void applyBottomBarVisible(boolean visible) {
    setBottomBarVisible(visible);
  }

  private void applyStatusBarVisible(boolean visible) {
    setStatusBarVisible(visible);
  }

  private void applyNavigationBarVisible(boolean visible) {
    setNavigationBarVisible(visible);
  }

  private void onRetryClick(View v) {
    reloadPage();
  }
}
