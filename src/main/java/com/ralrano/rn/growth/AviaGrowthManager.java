/*
 * Drives the game's growth React Native page from one shared instance. initialize starts the
 * bundle check, whose update triggers reload. preload builds a host and an INVISIBLE root view in
 * the game's container; GrowthRnActivity takes the view in onPageCreate and lets it go in
 * onPageDestroy. sendToPage sends messages to the JS through GrowthModule and drops them while no
 * React context exists; replies come back through onPageMessage. hasActivity matches each reply by
 * requestId through pendingResults. An update that arrives while the page is open waits in
 * reloadPending until the page is destroyed.
 */
package com.ralrano.rn.growth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.ralrano.rn.growth.bundle.GrowthBundleManager;
import com.ralrano.rn.growth.config.GrowthConfig;
import com.ralrano.rn.growth.utils.GrowthLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import theme.ThemedContext;

/**
 * Entry of the growth SDK for the game. The page's root view is preloaded INVISIBLE in the game's
 * container and taken over by GrowthRnActivity; a downloaded bundle rebuilds it, once the page is closed.
 */
public class AviaGrowthManager {
    private static final String TAG = "AviaGrowthManager";
    static final String ROOT_VIEW_NAME = "AviaGrowth";
    static final String EXTRA_SOURCE = "source";

    private static final AviaGrowthManager instance = new AviaGrowthManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GrowthBundleManager bundleManager = new GrowthBundleManager();
    /**
     * Callbacks awaiting HAS_ACTIVITY_RESULT, keyed by requestId; each access locks the map
     * itself. An entry leaves when its answer arrives or when releaseSDK runs.
     */
    private final Map<String, GrowthActivityResult.Callback> pendingResults = new HashMap<>();
    /**
     * Pre-incremented, so the first request id is "1" and the next is "2".
     */
    private int nextRequestId;
    private GrowthConfig config;
    private GrowthMessageListener messageListener;
    private GrowthPageLifecycle pageLifecycle;
    /**
     * A weak reference, so the manager does not keep the game activity alive; once the activity is
     * collected, reload stops rebuilding.
     */
    private WeakReference<Activity> gameActivity;
    private ViewGroup container;
    private GrowthRnHost host;
    private ReactRootView rootView;
    /**
     * The open page, set in onPageCreate and cleared in onPageDestroy; while it is non-null,
     * reload is deferred.
     */
    private GrowthRnActivity page;
    /**
     * Set when a bundle update arrives while the page is open; onPageDestroy then runs the
     * deferred reload.
     */
    private boolean reloadPending;

    public static AviaGrowthManager getInstance() {
        return instance;
    }

    /** False (and nothing starts) when appId is empty; else starts the bundle check. */
    public boolean initialize(Application application, GrowthConfig config) {
        // A null config or an empty appId returns before the bundle manager is touched.
        if (config == null || config.getAppId().isEmpty()) {
            GrowthLog.w(TAG, "initialize refused: no appId");
            return false;
        }
        this.config = config;
        bundleManager.init(application, config);
        // Only a true result rebuilds the view, and reload has no effect until preload has created
        // a host.
        bundleManager.load(config, updated -> {
            if (updated) {
                reload();
            }
        });
        return true;
    }

    public void addMessageListener(GrowthMessageListener listener) {
        messageListener = listener;
    }

    public void removeMessageListener() {
        messageListener = null;
    }

    public void setPageLifecycle(GrowthPageLifecycle lifecycle) {
        pageLifecycle = lifecycle;
    }

    /** Builds the page's host and root view, INVISIBLE in the game's container. */
    public void preload(Activity activity, ViewGroup frameLayout) {
        gameActivity = new WeakReference<>(activity);
        container = frameLayout;
        // Calling preload again replaces the old view: it is detached and unmounted before the new
        // host and view are built.
        dropRootView();
        host = new GrowthRnHost(activity.getApplication(), bundleManager);
        rootView = new ReactRootView(new ThemedContext(activity, R.style.RnActivityTheme));
        // INVISIBLE keeps the view laid out and its app started inside the game's screen without
        // showing it, ready for the page to take over.
        rootView.setVisibility(View.INVISIBLE);
        // A null container still starts the app; the view simply has no parent until the page
        // takes it.
        if (container != null) {
            container.addView(rootView);
        }
        rootView.startReactApplication(host.getReactInstanceManager(), ROOT_VIEW_NAME);
    }

    public void updateUserState(JSONObject state) {
        sendToPage("UPDATE_USER_STATE", state);
    }

    /** Tells the lifecycle the page shows, then opens it; the page gets the source. */
    public void openActivity(Activity activity, String source, JSONObject extras) {
        // The payload is {source, extras}; JSONObject.put drops the key when extras is null.
        JSONObject payload = new JSONObject();
        try {
            payload.put("source", source);
            payload.put("extras", extras);
        } catch (JSONException ignored) {
        }
        // This is sent before the activity starts; if no React context exists yet, the message is
        // dropped and the page gets the source only through the intent extra.
        sendToPage("OPEN_ACTIVITY", payload);
        // Posted to the main thread, so onShow and startActivity run there whichever thread calls
        // openActivity.
        mainHandler.post(() -> {
            if (pageLifecycle != null) {
                pageLifecycle.onShow();
            }
            activity.startActivity(new Intent(activity, GrowthRnActivity.class).putExtra(EXTRA_SOURCE, source));
        });
    }

    public void closeActivity() {
        mainHandler.post(() -> {
            // Does nothing when no page is open or the page is already finishing.
            if (page != null && !page.isFinishing()) {
                page.finish();
            }
        });
    }

    /** Asks the page; its HAS_ACTIVITY_RESULT with the same requestId answers the callback. */
    public void hasActivity(Activity activity, GrowthActivityResult.Callback callback) {
        GrowthModule module = module();
        // Without a React context, the callback is answered at once, on the calling thread, with
        // the result built from null.
        if (module == null) {
            callback.onResult(GrowthActivityResult.fromJson(null));
            return;
        }
        String requestId = String.valueOf(++nextRequestId);
        // The callback is registered before sending, so an answer that comes back immediately
        // still finds it.
        synchronized (pendingResults) {
            pendingResults.put(requestId, callback);
        }
        try {
            JSONObject data = new JSONObject();
            data.put("type", "HAS_ACTIVITY");
            data.put("requestId", requestId);
            module.send(data);
        } catch (JSONException ignored) {
        }
    }

    public void refreshTaskStatus() {
        sendToPage("REFRESH_TASK_STATUS", new JSONObject());
    }

    /** Closes the page, drops the root view and releases the bundle downloads. */
    public void releaseSDK() {
        // closeActivity only posts the finish, so the view is dropped before the page has actually
        // closed.
        closeActivity();
        dropRootView();
        // With host null, later sends and hasActivity find no module, and reload does not rebuild.
        host = null;
        container = null;
        synchronized (pendingResults) {
            // Pending hasActivity callbacks are discarded without being answered.
            pendingResults.clear();
        }
        bundleManager.release();
    }

    /**
     * A message from the page's JS: GROWTH_LAUNCH is answered with the init parameters
     * (DATA_SYNC_APP_INFO), HAS_ACTIVITY_RESULT answers a hasActivity request, any other goes to the game.
     */
    void onPageMessage(String message) {
        JSONObject data;
        try {
            // Messages are JSON with their fields under "data", for example
            // {"data":{"type":"HAS_ACTIVITY_RESULT","requestId":"1","payload":{}}}; text that is
            // not valid JSON is logged and dropped.
            data = new JSONObject(message).optJSONObject("data");
        } catch (JSONException e) {
            GrowthLog.e(TAG, "bad message from RN", e);
            return;
        }
        if (data != null && "GROWTH_LAUNCH".equals(data.optString("type"))) {
            // Without a config, the page receives an empty object.
            sendToPage("DATA_SYNC_APP_INFO", config != null ? config.toJson() : new JSONObject());
            return;
        }
        if (data != null && "HAS_ACTIVITY_RESULT".equals(data.optString("type"))) {
            GrowthActivityResult.Callback callback;
            synchronized (pendingResults) {
                // remove lets each requestId be answered once; a repeated or unknown id finds
                // nothing and is ignored.
                callback = pendingResults.remove(data.optString("requestId"));
            }
            if (callback != null) {
                callback.onResult(GrowthActivityResult.fromJson(data.optJSONObject("payload")));
            }
            return;
        }
        // Read once into a local, so a concurrent removeMessageListener cannot clear it between
        // the check and the call; the listener gets the raw message string.
        GrowthMessageListener listener = messageListener;
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    /** The page takes the preloaded root view out of the game's container; null when there is none. */
    ReactRootView onPageCreate(GrowthRnActivity activity) {
        page = activity;
        // Detaches the view from the game's container so the page can place it in its own layout;
        // the cast assumes the parent is a ViewGroup.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    GrowthRnHost getHost() {
        return host;
    }

    void onPageDestroy(GrowthRnActivity activity) {
        // Only the page that registered clears the field, so a late destroy from an older page
        // leaves a newer one in place.
        if (page == activity) {
            page = null;
        }
        // After this the view is in no container; only a reload or a new preload puts a view back
        // in the game's container.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Runs the update that was deferred while the page was open; page may already be null
        // here, which lets reload go ahead.
        if (reloadPending) {
            reload();
        }
        if (pageLifecycle != null) {
            // onHide comes after any reload and pairs with the onShow posted by openActivity.
            pageLifecycle.onHide();
        }
    }

    /** Rebuilds the preloaded view on the resolved bundle; waits while the page is open. */
    private void reload() {
        if (page != null) {
            reloadPending = true;
            return;
        }
        reloadPending = false;
        Activity activity = gameActivity != null ? gameActivity.get() : null;
        // Rebuilds only if the game activity is still alive and a host exists from a preload since
        // the last releaseSDK; otherwise nothing is rebuilt now.
        if (activity != null && host != null) {
            preload(activity, container);
        }
    }

    private void dropRootView() {
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            // Unmounting stops the React app on this view before the reference is dropped.
            rootView.unmountReactApplication();
            rootView = null;
        }
    }

    private GrowthModule module() {
        // Null before preload, after releaseSDK, and until the host's React context has been
        // created.
        ReactContext context = host != null ? host.getReactInstanceManager().getCurrentReactContext() : null;
        return context != null ? context.getNativeModule(GrowthModule.class) : null;
    }

    private void sendToPage(String type, JSONObject payload) {
        GrowthModule module = module();
        // Messages sent while no module exists are dropped, not queued.
        if (module == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            // Page messages have the shape {type, payload}; a null payload leaves the key out.
            data.put("payload", payload);
            module.send(data);
        } catch (JSONException ignored) {
        }
    }
}
