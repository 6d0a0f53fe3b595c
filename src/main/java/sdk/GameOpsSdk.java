/*
 * Runs the survey SDK's backend calls on one daemon worker thread and hands each result to the
 * host callback on the main thread as an event id, return code, message and JSON data. init must
 * come first: it fills the shared RequestContext that every API call receives and picks the HTTP
 * client. The survey list fetched by fetch or withSurveys is kept in surveys, so openSurvey and
 * openSurveyPopup can find URLs without refetching; init and release clear it. Page and survey
 * display pass straight to WebPageRouter and SurveyBridge.
 */
package sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivonix.pelvevex.PelveVexCallback;
import com.brivonix.pelvevex.PelveVexInitConfig;
import com.brivonix.pelvevex.internal.survey.SurveyBridge;
import com.brivonix.webview.WebPageOptions;
import com.brivonix.webview.WebPageRouter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import log.Logger;
import nexus.ApiException;
import nexus.ApiResponse;
import nexus.InboxApi;
import nexus.RequestContext;
import nexus.SurveyApi;

import org.json.JSONArray;
import org.json.JSONObject;

import pelvevex.survey.SurveyInvite;
import pelvevex.survey.SurveyInvitePopup;
import support.ContextResolver;
import transport.HttpClient;
import transport.MockHttpClient;
import transport.UrlConnectionClient;

/**
 * The survey SDK behind {@link com.brivonix.pelvevex.PlgPelveVex}: backend calls on one background thread, results
 * to the host callback on the main thread, pages and surveys through WebPageRouter and SurveyBridge.
 */
public final class GameOpsSdk {
    private static final String TAG = "GameOpsSdk";

    public static final String VERSION = "1.0.0";

    public static final int EVENT_ERROR = 0;
    public static final int EVENT_SURVEY_LIST = 10;
    /** Inbox list and action results (the game's bridge forwards only 0, 10, 11 and 12). */
    public static final int EVENT_INBOX = 14;

    /** Keys of a survey list item beside SurveyInvite's. */
    public static final String KEY_SURVEY_ID = "surveyId";
    public static final String KEY_URL = "url";

    /**
     * Base URL of the backend. No host is set: while empty, the asset mock (assets/pelvevex_mock) answers; the start
     * and tests point it at a server on 127.0.0.1.
     */
    public static volatile String baseUrl = "";

    /**
     * A single thread runs the requests one at a time in submission order; as a daemon it does not
     * keep the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "pelvevex-requests");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Each API call on the worker receives this same object, so setUserToken and setLanguage
     * change what later calls are given.
     */
    private final RequestContext ctx = new RequestContext();
    private volatile PelveVexCallback callback;
    private volatile PelveVexInitConfig config;
    /**
     * Last fetched survey list; null means withSurveys must fetch before acting.
     */
    private volatile JSONArray surveys;

    public void init(Context context, PelveVexInitConfig config, PelveVexCallback callback) {
        Context app = context.getApplicationContext();
        this.config = config;
        this.callback = callback;
        ctx.securityToken = config.getSecurityToken();
        ctx.appId = config.getAppId();
        ctx.deviceId = config.getDeviceId();
        // baseUrl is copied here, so changing it later takes effect only on the next init.
        ctx.baseUrl = baseUrl;
        setLanguage(config.getLang());
        HttpClient.setShared(baseUrl == null || baseUrl.isEmpty() ? new MockHttpClient(app) : new UrlConnectionClient(app));
        // Clears the cached list so surveys from an earlier init are not reused.
        surveys = null;
        WebPageRouter.setCallback(callback);
        SurveyBridge.setCallback(callback);
    }

    public void reportError(String name, Throwable t) {
        Logger.error(TAG, name + " failed", t);
        JSONObject data = new JSONObject();
        try {
            data.put("method", name);
            // String.valueOf gives "null" for a null throwable rather than throwing.
            data.put("error", String.valueOf(t));
        } catch (Exception ignored) {
        }
        // Reported as event 0 with return code -1 and the method name as the message.
        emit(EVENT_ERROR, -1, name, data);
    }

    public void setUserToken(String userToken) {
        ctx.userToken = userToken;
    }

    public void setLanguage(String language) {
        ContextResolver.setLanguage(language);
        ctx.lang = language;
    }

    public String version() {
        return VERSION;
    }

    /** The survey list (it takes no paging): event 10 with the list, or the failure's code and an empty list. */
    public void fetch(int pageSize) {
        worker.execute(() -> {
            try {
                ApiResponse resp = new SurveyApi().fetchSurveys(ctx);
                // Kept so openSurvey can find URLs without another request; a failed fetch throws
                // before this line and leaves the old list.
                surveys = resp.list;
                emit(EVENT_SURVEY_LIST, 0, resp.message, resp.data);
            } catch (ApiException e) {
                emit(EVENT_SURVEY_LIST, e.bizCode, e.getMessage(), emptyList());
            }
        });
    }

    public void fetchInbox(int fields, int pageSize) {
        worker.execute(() -> {
            try {
                ApiResponse resp = new InboxApi().fetchInbox(ctx, fields, pageSize);
                emit(EVENT_INBOX, 0, resp.message, resp.data);
            } catch (ApiException e) {
                emit(EVENT_INBOX, e.bizCode, e.getMessage(), emptyList());
            }
        });
    }

    public void updateInbox(String action, long mailId) {
        worker.execute(() -> {
            try {
                // On success the message is the action itself and the data is the action's result.
                emit(EVENT_INBOX, 0, action, new InboxApi().performInboxAction(ctx, action, mailId));
            } catch (ApiException e) {
                emit(EVENT_INBOX, e.bizCode, e.getMessage(), new JSONObject());
            }
        });
    }

    public void openPage(Activity activity, String url, WebPageOptions options) {
        WebPageRouter.open(activity, url, options);
    }

    public void setPageTitleBarVisible(boolean visible) {
        WebPageRouter.setTitleBarVisible(visible);
    }

    public void setPageTitleBarBackButtonVisible(boolean visible) {
        WebPageRouter.setTitleBarBackButtonVisible(visible);
    }

    public void setPageBottomBarVisible(boolean visible) {
        WebPageRouter.setBottomBarVisible(visible);
    }

    public void setPageStatusBarVisible(boolean visible) {
        WebPageRouter.setStatusBarVisible(visible);
    }

    public void setPageNavigationBarVisible(boolean visible) {
        WebPageRouter.setNavigationBarVisible(visible);
    }

    public void closePage() {
        WebPageRouter.closePage();
    }

    /** Opens the listed survey with that id (an unknown id opens with no URL and fails as empty_url). */
    public void openSurvey(Activity activity, String surveyId, WebPageOptions options) {
        withSurveys("openSurvey", list -> SurveyBridge.open(activity, surveyId, urlOf(list, surveyId), options));
    }

    /** Invites to the first listed survey: start opens it, a decline is reported as the survey's result. */
    public void openSurveyPopup(Activity activity, WebPageOptions options) {
        withSurveys("openSurveyPopup", list -> {
            JSONObject item = list.optJSONObject(0);
            if (item == null) {
                SurveyBridge.reportResult("", "failed", "no_survey", null);
                return;
            }
            String surveyId = item.optString(KEY_SURVEY_ID, "");
            SurveyInvitePopup.show(activity, SurveyInvite.fromJson(item), new SurveyInvitePopup.SurveyListener() {
                @Override
                public void onConfirm(SurveyInvitePopup popup) {
                    // Uses the first item's own url field, so the chosen survey and its URL come
                    // from the same list entry.
                    SurveyBridge.open(activity, surveyId, item.optString(KEY_URL, null), options);
                }

                @Override
                public void onDecline(SurveyInvitePopup popup) {
                    SurveyBridge.reportResult(surveyId, "declined", null, null);
                }
            });
        });
    }

    public void closeSurvey() {
        SurveyBridge.closeSurvey();
    }

    public void release() {
        SurveyBridge.release();
        // Clears the cache so the next survey call fetches again.
        surveys = null;
    }

    private interface ListAction {
        void run(JSONArray list);
    }

    /** Runs the action on the main thread with the kept list, fetching the list first when none is kept. */
    private void withSurveys(String name, ListAction action) {
        worker.execute(() -> {
            JSONArray list = surveys;
            if (list == null) {
                try {
                    list = new SurveyApi().fetchSurveys(ctx).list;
                    surveys = list;
                } catch (ApiException e) {
                    // A failed fetch is neither reported nor cached: the action runs with an empty
                    // list, so openSurveyPopup reports no_survey and a later call tries again.
                    list = new JSONArray();
                }
            }
            // Copied to an effectively final local so the lambda can capture it.
            JSONArray found = list;
            main.post(() -> {
                try {
                    // Runs on the main thread; anything it throws becomes an error event instead
                    // of escaping to the looper.
                    action.run(found);
                } catch (Throwable t) {
                    reportError(name, t);
                }
            });
        });
    }

    /**
     * Returns the url of the first item whose surveyId matches, or null; with
     * [{surveyId:"a",url:"u"}], "a" gives "u" and "b" gives null.
     */
    private static String urlOf(JSONArray list, String surveyId) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && item.optString(KEY_SURVEY_ID, "").equals(surveyId)) {
                return item.optString(KEY_URL, null);
            }
        }
        return null;
    }

    /**
     * Data of a failed list request: {"list": []}.
     */
    private static JSONObject emptyList() {
        JSONObject data = new JSONObject();
        try {
            data.put("list", new JSONArray());
        } catch (Exception ignored) {
        }
        return data;
    }

    private void emit(int eventId, int retCode, String retMsg, JSONObject data) {
        // Read once so the posted task uses one callback even if init replaces it; with no
        // callback the event is dropped.
        PelveVexCallback cb = callback;
        if (cb != null) {
            main.post(() -> cb.onEvent(eventId, retCode, retMsg, data));
        }
    }
}
