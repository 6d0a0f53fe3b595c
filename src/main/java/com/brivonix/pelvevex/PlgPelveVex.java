package com.brivonix.pelvevex;

import android.app.Activity;
import android.content.Context;

import com.brivonix.webview.WebPageOptions;

import sdk.GameOpsSdk;

/**
 * Public facade of the PelveVex SDK. Every method is a static delegate onto the
 * internal {@link GameOpsSdk} and does not throw: any internal failure is
 * passed to {@link GameOpsSdk#reportError} under the method's name.
 */
public final class PlgPelveVex {

    /**
     * Action names for updateInbox. Each value also prefixes the error name reported on failure,
     * e.g. "claim" gives "claimInbox".
     */
    public static final String ACTION_READ = "read";
    public static final String ACTION_CLAIM = "claim";
    public static final String ACTION_DELETE = "delete";

    /**
     * Static facade only, so it is never instantiated.
     */
    private PlgPelveVex() {
    }
    
    /** Lazy holder: the SDK singleton is created on first use and reused. */
    private static class SdkHolder {
        /**
         * The holder idiom makes the JVM create the SDK on the first access to SdkHolder, once and
         * thread-safely, with no explicit locking.
         */
        static final GameOpsSdk sdk = new GameOpsSdk();
    }

    /**
     * Initializes the SDK.
     *
     * @param context  context handed to the SDK
     * @param config   SDK configuration
     * @param callback host callback
     */
    public static void init(Context context, PelveVexInitConfig config, PelveVexCallback callback) {
        // Throwable is caught, Errors included, so no failure reaches the host app; it goes to
        // reportError under "init".
        try { SdkHolder.sdk.init(context, config, callback); } catch (Throwable t) { SdkHolder.sdk.reportError("init", t); }
    }

    /**
     * Sets the user token.
     *
     * @param userToken the user token
     */
    public static void setUserToken(String userToken) {
        try { SdkHolder.sdk.setUserToken(userToken); } catch (Throwable t) { SdkHolder.sdk.reportError("setUserToken", t); }
    }

    /**
     * Sets the UI language used by the SDK.
     *
     * @param language language code
     */
    public static void setLanguage(String language) {
        try { SdkHolder.sdk.setLanguage(language); } catch (Throwable t) { SdkHolder.sdk.reportError("setLanguage", t); }
    }

    /**
     * Opens a URL in a page with {@link WebPageOptions#defaults()}.
     *
     * @param activity  activity used to open the page
     * @param url       URL to load
     */
    public static void openPage(Activity activity, String url) {
        // Same as the three-argument overload with default page options.
        openPage(activity, url, WebPageOptions.defaults());
    }

    /**
     * Opens a URL in a page with the given title.
     *
     * @param activity  activity used to open the page
     * @param url       URL to load
     * @param pageTitle title of the page
     */
    public static void openPage(Activity activity, String url, String pageTitle) {
        // Only the title is set; every other option keeps its builder default.
        openPage(activity, url, WebPageOptions.builder().title(pageTitle).build());
    }

    /**
     * Opens a URL in a page with the given options.
     *
     * @param activity activity used to open the page
     * @param url      URL to load
     * @param options  page options
     */
    public static void openPage(Activity activity, String url, WebPageOptions options) {
        try { SdkHolder.sdk.openPage(activity, url, options); } catch (Throwable t) { SdkHolder.sdk.reportError("openPage", t); }
    }

    /**
     * Opens the survey popup with the default survey page options.
     *
     * @param activity activity used to show the popup
     */
    public static void openSurveyPopup(Activity activity) {
        // Uses the shared survey look from surveyPageOptions, which is built fresh on each call.
        openSurveyPopup(activity, surveyPageOptions());
    }

    /**
     * Caller options are passed as given and are not merged with surveyPageOptions.
     */
    public static void openSurveyPopup(Activity activity, WebPageOptions options) {
        try { SdkHolder.sdk.openSurveyPopup(activity, options); } catch (Throwable t) { SdkHolder.sdk.reportError("openSurveyPopup", t); }
    }

    /**
     * Opens the given survey with the default survey page options.
     *
     * @param activity activity used to open the survey
     * @param surveyId survey id
     */
    public static void openSurvey(Activity activity, String surveyId) {
        openSurvey(activity, surveyId, surveyPageOptions());
    }

    public static void openSurvey(Activity activity, String surveyId, WebPageOptions options) {
        try { SdkHolder.sdk.openSurvey(activity, surveyId, options); } catch (Throwable t) { SdkHolder.sdk.reportError("openSurvey", t); }
    }

    /**
     * Sets whether the page bottom bar is visible.
     */
    public static void setPageBottomBarVisible(boolean visible) {
        try { SdkHolder.sdk.setPageBottomBarVisible(visible); } catch (Throwable t) { SdkHolder.sdk.reportError("setPageBottomBarVisible", t); }
    }

    /**
     * Sets whether opened pages show the system navigation bar.
     */
    public static void setPageNavigationBarVisible(boolean visible) {
        try { SdkHolder.sdk.setPageNavigationBarVisible(visible); } catch (Throwable t) { SdkHolder.sdk.reportError("setPageNavigationBarVisible", t); }
    }

    /**
     * Sets whether opened pages show the system status bar.
     */
    public static void setPageStatusBarVisible(boolean visible) {
        try { SdkHolder.sdk.setPageStatusBarVisible(visible); } catch (Throwable t) { SdkHolder.sdk.reportError("setPageStatusBarVisible", t); }
    }

    /**
     * Sets whether the back button of the page title bar is visible.
     */
    public static void setPageTitleBarBackButtonVisible(boolean visible) {
        try { SdkHolder.sdk.setPageTitleBarBackButtonVisible(visible); } catch (Throwable t) { SdkHolder.sdk.reportError("setPageTitleBarBackButtonVisible", t); }
    }

    /**
     * Sets whether the page title bar is visible.
     */
    public static void setPageTitleBarVisible(boolean visible) {
        try { SdkHolder.sdk.setPageTitleBarVisible(visible); } catch (Throwable t) { SdkHolder.sdk.reportError("setPageTitleBarVisible", t); }
    }

    /**
     * Closes the opened page.
     */
    public static void closePage() {
        try { SdkHolder.sdk.closePage(); } catch (Throwable t) { SdkHolder.sdk.reportError("closePage", t); }
    }

    /**
     * Closes the survey.
     */
    public static void closeSurvey() {
        try { SdkHolder.sdk.closeSurvey(); } catch (Throwable t) { SdkHolder.sdk.reportError("closeSurvey", t); }
    }

    /**
     * Reports the SDK version.
     *
     * @return the SDK version, or {@code ""} on failure
     */
    public static String version() {
        // Unlike the other methods, a failure here is not passed to reportError; it only returns
        // "".
        try { return SdkHolder.sdk.version(); } catch (Throwable t) { return ""; }
    }

    /**
     * Shared defaults for both survey overloads: no bottom bar, title back button shown,
     * navigation bar hidden, white chrome.
     */
    private static WebPageOptions surveyPageOptions() {
        return WebPageOptions.builder()
                .bottomBarVisible(false)
                .titleBarBackButtonVisible(true)
                .navigationBarVisible(false)
                .chromeColor("#FFFFFF")
                .build();
    }

    /**
     * Releases the SDK resources.
     */
    public static void release() {
        try { SdkHolder.sdk.release(); } catch (Throwable t) { SdkHolder.sdk.reportError("release", t); }
    }
    
    /**
     * Fetches inbox messages.
     *
     * @param pageSize number of items requested
     */
    public static void fetch(int pageSize) {
        try { SdkHolder.sdk.fetch(pageSize); } catch (Throwable t) { SdkHolder.sdk.reportError("fetch", t); }
    }

    /**
     * Fetches inbox messages with the given fields.
     *
     * @param fields   fields to request
     * @param pageSize number of messages requested
     */
    public static void fetchInbox(int fields, int pageSize) {
        try { SdkHolder.sdk.fetchInbox(fields, pageSize); } catch (Throwable t) { SdkHolder.sdk.reportError("fetchInbox", t); }
    }

    /**
     * Applies an action ({@link #ACTION_READ}, {@link #ACTION_CLAIM},
     * {@link #ACTION_DELETE}) to the given mail id.
     *
     * @param action mail action to apply
     * @param mailId mail id
     */
    public static void updateInbox(String action, long mailId) {
        // The error name is built from the action, so a null action is reported as "nullInbox".
        try { SdkHolder.sdk.updateInbox(action, mailId); } catch (Throwable t) { SdkHolder.sdk.reportError(action + "Inbox", t); }
    }
}
