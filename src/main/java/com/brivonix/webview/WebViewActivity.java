/*
 * Base activity that builds one WebView, configures it and filters what it loads. UrlPolicy
 * decides whether each main-frame navigation is let through, upgraded to https, handed to another
 * app through an intent, or blocked. Subclasses supply an optional JavaScript bridge and receive
 * page events through empty hook methods. setupWebView must run before loadUrlIfAllowed, which
 * returns false until the view exists. The file-access choice made in loadUrlIfAllowed is stored
 * and reused for later navigation, fallback and error checks.
 */
package com.brivonix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.safedk.android.utils.Logger;

import support.ContextResolver;

import java.util.Locale;

public abstract class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Set on each onPageStarted and compared with a failing URL, so errors from other loads don't
     * trigger onLoadFailed.
     */
    private String currentUrl;
    /**
     * Last allowFileAccess value accepted by loadUrlIfAllowed, false until then, and passed to the
     * UrlPolicy checks made during navigation and fallback.
     */
    private boolean fileAccessAllowed;

    protected final WebView getWebView() {
        return webView;
    }

    protected void setPageTitle(String title) {
    }

    /**
     * Called from both doUpdateVisitedHistory and onPageFinished, so it may run twice for one
     * navigation.
     */
    protected void onHistoryUpdated() {
    }

    /**
     * Can fire more than once per load, from onPageCommitVisible and again when progress reaches
     * 100, so overrides should tolerate repeats.
     */
    protected void onProgressComplete() {
    }

    protected void onPageLoaded(String url) {
    }

    protected void onPageStarted2(String url) {
    }

    protected void onLoadFailed() {
    }

    /**
     * The bridge is attached only when it is non-null and getBridgeName gives a non-empty name; it
     * is read once, in setupWebView.
     */
    @Nullable
    protected Object createJsBridge() {
        return null;
    }

    /**
     * Read again in onDestroy to remove the interface, so it should return the same name each
     * time.
     */
    @Nullable
    protected String getBridgeName() {
        return null;
    }

    /**
     * Applied in attachBaseContext before the activity uses its context; the default delegates to
     * ContextResolver.
     */
    protected Context wrapBaseContext(Context base) {
        return ContextResolver.wrap(base);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(wrapBaseContext(newBase));
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected final void setupWebView(@Nullable ViewGroup host) {
        // Repeat calls return at once, so the settings, listeners and bridge are installed a
        // single time.
        if (webView != null) return;
        webView = new WebView(this);
        if (host != null) {
            host.addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            setContentView(webView);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure content; the API check
            // avoids the call below Lollipop.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookies.setAcceptThirdPartyCookies(webView, true);
        }
        // The WebView never fetches downloads itself; onDownloadStart tries to hand them to
        // another app and otherwise only logs them.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength));
        Object bridge = createJsBridge();
        String bridgeName = getBridgeName();
        if (bridge != null && bridgeName != null && !bridgeName.isEmpty()) {
            webView.addJavascriptInterface(bridge, bridgeName);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    onProgressComplete();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setPageTitle(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                onProgressComplete();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Newer platforms route through the WebResourceRequest overload instead
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return false;
                }
                // Unlike the request overload, this pre-N path goes straight from the policy check
                // to handoff or block, with no https upgrade. Returning true in either case
                // cancels the WebView load even when the handoff fails.
                if (!UrlPolicy.shouldIntercept(url, fileAccessAllowed)) {
                    return false;
                }
                if (UrlPolicy.canHandOff(url)) {
                    if (tryHandoff(url)) {
                        Log.i("WebView", "handoff main-frame nav " + UrlPolicy.forLog(url));
                    }
                    return true;
                }
                Log.w("WebView", "block main-frame nav " + UrlPolicy.forLog(url));
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request == null || request.getUrl() == null) return false;
                // Subframe navigations are never intercepted; only top-level loads go through the
                // policy.
                if (!request.isForMainFrame()) return false;
                return handleMainFrameNavigation(view, request.getUrl().toString());
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                onHistoryUpdated();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before the hook so handleLoadError compares failures against the page
                // now loading.
                currentUrl = url;
                onPageStarted2(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onHistoryUpdated();
                onPageLoaded(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // From M on, the request overload below receives errors, so this one only serves
                // older platforms and nothing is reported twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
                handleLoadError(failingUrl, errorCode, description);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Subresource failures are ignored; a missing request URL becomes an empty string,
                // and a missing error gives code -1 and an empty description.
                if (request == null || !request.isForMainFrame()) return;
                String url = request.getUrl() == null ? "" : request.getUrl().toString();
                int code = error == null ? -1 : error.getErrorCode();
                String description = error == null || error.getDescription() == null ? "" : error.getDescription().toString();
                handleLoadError(url, code, description);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
                if (request == null || !request.isForMainFrame()) return;
                // HTTP status errors are only logged and never call onLoadFailed, so a 404 page
                // still counts as loaded.
                Log.w("WebView", "http error " + (errorResponse == null ? "" : errorResponse.getStatusCode()));
            }
        });
    }

    /**
     * Returns false to let the WebView load the URL and true when it has taken over. Checks run in
     * order: an allowed URL loads as is; otherwise an https form from upgradeToHttps is loaded
     * instead; otherwise a URL that can be handed off goes to tryHandoff; anything left is
     * blocked. The navigation is consumed whether or not the handoff succeeds.
     */
    private boolean handleMainFrameNavigation(WebView view, String url) {
        if (UrlPolicy.isAllowedUrl(url, fileAccessAllowed)) {
            return false;
        }
        String upgraded = UrlPolicy.upgradeToHttps(url);
        if (upgraded != null && view != null) {
            Log.i("WebView", "upgrade http " + UrlPolicy.forLog(url));
            view.loadUrl(upgraded);
            return true;
        }
        if (UrlPolicy.canHandOff(url)) {
            if (tryHandoff(url)) {
                Log.i("WebView", "handoff main-frame nav " + UrlPolicy.forLog(url));
            }
            return true;
        }
        Log.w("WebView", "block main-frame nav " + UrlPolicy.forLog(url));
        return true;
    }

    private void handleLoadError(String failingUrl, int errorCode, String description) {
        // Ignorable errors and errors for pages other than the current one are skipped
        if (UrlPolicy.isIgnorableError(errorCode, description) || UrlPolicy.differsFromCurrent(failingUrl, currentUrl)) {
            return;
        }
        Log.e("WebView", "load error " + description);
        onLoadFailed();
    }

    /**
     * Returns true when an external activity was started or the fallback URL was loaded. It
     * returns false for an empty or blocked URL, one that fails to parse, or a launch failure. On
     * ActivityNotFoundException the intent's browser_fallback_url extra is loaded, but only if it
     * passes the same allowed-URL check as navigation.
     */
    private boolean tryHandoff(String rawUrl) {
        if (rawUrl == null || rawUrl.isEmpty()) return false;
        if (UrlPolicy.isHandoffBlocked(rawUrl)) return false;
        Intent intent;
        try {
            intent = buildIntent(rawUrl);
        } catch (Exception e) {
            Log.w("WebView", "handoff parse failed " + e.getMessage() + " " + UrlPolicy.forLog(rawUrl));
            return false;
        }
        try {
            startActivitySafely(this, intent);
            return true;
        } catch (ActivityNotFoundException e) {
            String fallback = intent.getStringExtra("browser_fallback_url");
            if (fallback != null && webView != null && UrlPolicy.isAllowedUrl(fallback, fileAccessAllowed)) {
                Log.i("WebView", "handoff fallback " + UrlPolicy.forLog(fallback));
                webView.loadUrl(fallback);
                return true;
            }
            Log.w("WebView", "no handler for " + UrlPolicy.forLog(rawUrl));
            return false;
        } catch (Exception e) {
            Log.w("WebView", "handoff failed " + e.getMessage() + " " + UrlPolicy.forLog(rawUrl));
            return false;
        }
    }

    private static Intent buildIntent(String rawUrl) throws Exception {
        // Locale.US keeps the scheme check independent of the device language, so INTENT: and
        // intent: match alike.
        String lower = rawUrl.toLowerCase(Locale.US);
        Intent intent;
        if (lower.startsWith("intent:") || lower.startsWith("android-app:")) {
            intent = Intent.parseUri(rawUrl, Intent.URI_INTENT_SCHEME);
            // Only browsable targets; an explicit component or selector from the page is dropped
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawUrl));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Log.i("WebView", "download " + UrlPolicy.forLog(url));
        if (!tryHandoff(url)) {
            Log.w("WebView", "block download " + UrlPolicy.forLog(url));
        }
    }

    @Override
    protected void onDestroy() {
        // The bridge is removed before destroy, and the field is cleared so that later
        // loadUrlIfAllowed calls return false.
        if (webView != null) {
            String bridgeName = getBridgeName();
            if (bridgeName != null && !bridgeName.isEmpty()) {
                webView.removeJavascriptInterface(bridgeName);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    protected final boolean loadUrlIfAllowed(String url, boolean allowFileAccess) {
        if (webView == null) return false;
        if (!UrlPolicy.canLoad(url, allowFileAccess)) return false;
        fileAccessAllowed = allowFileAccess;
        webView.getSettings().setAllowFileAccess(url.startsWith("file://") && allowFileAccess);
        webView.loadUrl(url);
        return true;
    }

    /**
     * A null intent is ignored. Otherwise exceptions from startActivity, such as
     * ActivityNotFoundException, reach the caller, and tryHandoff relies on this for its fallback.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }
}
