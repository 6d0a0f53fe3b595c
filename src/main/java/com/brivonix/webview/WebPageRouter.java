/*
 * Starts the web page screen with a URL and options as Intent extras, and parseParams flattens
 * them into a PageParams. register and unregister hold the current page weakly. closePage and the
 * bar setters forward to that page and do nothing when none is held or it has been collected.
 * reportResult turns each page outcome into event 13 for the registered callback.
 */
package com.brivonix.webview;

import android.app.Activity;
import android.content.Intent;

import com.brivonix.pelvevex.PelveVexCallback;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/** Opens WebPageActivity, keeps the open page for the SDK's page calls, and reports each page's result. */
public final class WebPageRouter {

    /** Event id of page results (the game's bridge forwards only 0, 10, 11 and 12). */
    public static final int EVENT_PAGE_RESULT = 13;

    static final String EXTRA_URL = "pelvevex.page.url";
    static final String EXTRA_OPTIONS = "pelvevex.page.options";

    /**
     * Null until setCallback; reportResult then returns without building or sending anything.
     */
    private static volatile PelveVexCallback callback;
    /**
     * Held weakly so a finished page can be collected; the reference is replaced as a whole, and
     * volatile makes each replacement visible to other threads.
     */
    private static volatile WeakReference<WebPageActivity> openPage = new WeakReference<>(null);

    private WebPageRouter() {
    }

    public static void setCallback(PelveVexCallback cb) {
        callback = cb;
    }

    public static void open(Activity activity, String url, WebPageOptions options) {
        Intent intent = new Intent(activity, WebPageActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_OPTIONS, options == null ? WebPageOptions.defaults() : options);
        activity.startActivity(intent);
    }

    static PageParams parseParams(Intent intent) {
        if (intent == null) {
            return null;
        }
        WebPageOptions options = (WebPageOptions) intent.getParcelableExtra(EXTRA_OPTIONS);
        // Defaults are used again when the extra is missing, so every bar and colour field is set
        // even for an Intent that open did not build.
        if (options == null) {
            options = WebPageOptions.defaults();
        }
        PageParams params = new PageParams();
        // The URL is copied as is and may be null when the extra is absent.
        params.url = intent.getStringExtra(EXTRA_URL);
        params.title = options.title;
        params.titleBarVisible = options.titleBarVisible;
        params.titleBarBackButtonVisible = options.titleBarBackButtonVisible;
        params.bottomBarVisible = options.bottomBarVisible;
        params.statusBarVisible = options.statusBarVisible;
        params.navigationBarVisible = options.navigationBarVisible;
        params.chromeColor = options.chromeColor;
        // File access is never turned on by this path, whatever the options say.
        params.allowFileAccess = false;
        return params;
    }

    static void register(WebPageActivity page) {
        openPage = new WeakReference<>(page);
    }

    static void unregister(WebPageActivity page) {
        // A page that unregisters after a newer one registered leaves the newer page held.
        if (openPage.get() == page) {
            openPage = new WeakReference<>(null);
        }
    }

    static void reportResult(String url, String status, String reason) {
        PelveVexCallback cb = callback;
        if (cb == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("event", status);
            data.put("url", url);
            data.put("reason", reason);
        } catch (Exception ignored) {
        }
        // A "failed" status gives code -1 and any other 0; the message falls back to the status
        // when reason is null. Status "failed" with reason "timeout" sends code -1 and message
        // "timeout".
        cb.onEvent(EVENT_PAGE_RESULT, "failed".equals(status) ? -1 : 0, reason != null ? reason : status, data);
    }

    public static void closePage() {
        // The held page is read once into a local, so an unregister running at the same time
        // cannot null it between the check and the call.
        WebPageActivity page = openPage.get();
        if (page != null) page.postClosed();
    }

    public static void setTitleBarVisible(boolean visible) {
        // Every setter follows the same pattern: read the held page once, then call it only if it
        // is still there.
        WebPageActivity page = openPage.get();
        if (page != null) page.postTitleBarVisible(visible);
    }

    public static void setTitleBarBackButtonVisible(boolean visible) {
        WebPageActivity page = openPage.get();
        if (page != null) page.postTitleBackButtonVisible(visible);
    }

    public static void setBottomBarVisible(boolean visible) {
        WebPageActivity page = openPage.get();
        if (page != null) page.postBottomBarVisible(visible);
    }

    public static void setStatusBarVisible(boolean visible) {
        WebPageActivity page = openPage.get();
        if (page != null) page.postStatusBarVisible(visible);
    }

    public static void setNavigationBarVisible(boolean visible) {
        WebPageActivity page = openPage.get();
        if (page != null) page.postNavigationBarVisible(visible);
    }
}
