package com.brivonix.webview;

import android.net.Uri;
import android.webkit.WebViewClient;

import java.util.Locale;

/**
 * Which URLs the pages load (https, and file only where allowed), which go to other apps, and which
 * load errors count.
 */
public final class UrlPolicy {

    private UrlPolicy() {
    }

    private static String scheme(String url) {
        if (url == null) {
            return "";
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return scheme == null ? "" : scheme.toLowerCase(Locale.US);
    }

    public static boolean canLoad(String url, boolean allowFile) {
        return url != null && !url.trim().isEmpty() && isAllowedUrl(url, allowFile);
    }

    public static boolean isAllowedUrl(String url, boolean allowFile) {
        String scheme = scheme(url);
        return scheme.equals("https") || (allowFile && scheme.equals("file"));
    }

    /** The https form of an http URL; null for any other URL. */
    public static String upgradeToHttps(String url) {
        if (!scheme(url).equals("http")) {
            return null;
        }
        String trimmed = url.trim();
        return "https" + trimmed.substring(trimmed.indexOf(':'));
    }

    /** URLs with a scheme of their own (intent:, tel:, market: ...) that another app may open. */
    public static boolean canHandOff(String url) {
        return !scheme(url).isEmpty() && !isHandoffBlocked(url);
    }

    /** Schemes never handed to other apps: script, local content and pages of the WebView itself. */
    public static boolean isHandoffBlocked(String url) {
        switch (scheme(url)) {
            case "":
            case "javascript":
            case "file":
            case "content":
            case "data":
            case "about":
            case "blob":
                return true;
            default:
                return false;
        }
    }

    public static boolean shouldIntercept(String url, boolean allowFile) {
        return !isAllowedUrl(url, allowFile);
    }

    /** A cancelled load, or one for a scheme handed elsewhere, does not fail the page. */
    public static boolean isIgnorableError(int errorCode, String description) {
        return errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME
                || (description != null && description.contains("ERR_ABORTED"));
    }

    /** True when both URLs are known and name different pages (fragments aside). */
    public static boolean differsFromCurrent(String failingUrl, String currentUrl) {
        if (failingUrl == null || failingUrl.isEmpty() || currentUrl == null || currentUrl.isEmpty()) {
            return false;
        }
        return !stripFragment(failingUrl).equals(stripFragment(currentUrl));
    }

    /** The URL without its query and fragment. */
    public static String forLog(String url) {
        if (url == null) {
            return "";
        }
        int cut = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) cut = query;
        if (fragment >= 0 && fragment < cut) cut = fragment;
        return url.substring(0, cut);
    }

    private static String stripFragment(String url) {
        int fragment = url.indexOf('#');
        return fragment < 0 ? url : url.substring(0, fragment);
    }
}
