/*
 * Public entry point for the host app. initialize stores the init payload, marks the SDK ready and
 * starts loading a bundle from a URL that ConfigUrlFactory builds from bundleHost, env,
 * projectName and the SDK version. openPage checks for a bundle again, then on the main thread
 * notifies listeners and starts the page activity. showPreview preloads an invisible root view
 * into a container. Messages travel between the game and JS through VIPMemberModule's static
 * callback and its latest instance. initialize should come before openPage, because without an
 * init payload the update check is skipped and the activity finishes at once.
 */
package com.ralrano.rn.vipmember;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralrano.vip.react_native_module.R;
import com.facebook.react.ReactRootView;

import app.selrilix.HotUpdateManager;
import app.selrilix.ReactNativeManager;

import config.ConfigUrlFactory;

import theme.ThemedContext;

import rnlog.RnLog;

import org.json.JSONObject;

public class VIPMemberSdk {

    /**
     * volatile makes sure the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile VIPMemberSdk instance;
    static String logTag = "ExampleVIPMember";
    ViewGroup container;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    static final String sdkVersion = "1.3";
    /** Host of the bundle config; the start and tests point it at a local server. */
    public static String bundleHost = "https://sdk-host.example/app-sdk/amp/";

    private VIPMemberSdk() {
    }

    /**
     * Missing "env" or "projectName" keys become empty strings through optString before the URL is
     * built.
     */
    private void checkForBundleUpdate() {
        JSONObject payload = VIPMemberConfig.getInstance().getInitPayload();
        if (payload == null) {
            RnLog.warn(logTag, "checkForBundleUpdate: initPayload is null, skipping");
            return;
        }
        String env = payload.optString("env");
        String projectName = payload.optString("projectName");
        String bundleUrl = ConfigUrlFactory.configUrl(bundleHost, "vipmember", env, projectName, sdkVersion);
        RnLog.debug(logTag, "checkForBundleUpdate");
        HotUpdateManager.getInstance().loadBundle(bundleUrl);
    }

    public static VIPMemberSdk getInstance() {
        if (instance == null) {
            synchronized (VIPMemberSdk.class) {
                if (instance == null) {
                    instance = new VIPMemberSdk();
                }
            }
        }
        return instance;
    }

    /**
     * initPayload must not be null: storing it works, but the optString call below would then
     * throw a NullPointerException. Ready is set before the bundle load, so a later launch request
     * from JS gets the data sync.
     */
    public void initialize(Context context,
            JSONObject initPayload) {
        // 保存初始化数据
        VIPMemberConfig.getInstance().setInitPayload(initPayload);

        // 标记SDK已就绪
        VIPMemberConfig.getInstance().setReady(true);

        String env = initPayload.optString("env");
        String projectName = initPayload.optString("projectName");
        HotUpdateManager.getInstance().init(context);
        String bundleUrl = ConfigUrlFactory.configUrl(bundleHost, "vipmember", env, projectName, sdkVersion);
        HotUpdateManager.getInstance().loadBundle(bundleUrl);
    }

    /**
     * Only stored here. The module sends it to JS on the next launch request.
     */
    public void updateAuth(JSONObject authPayload) {
        VIPMemberConfig.getInstance().setAuthPayload(authPayload);
    }

    public void openPage(Context context) {
        // 启动前检查热更新
        checkForBundleUpdate();
        // notifyShown fires even when the activity debounce drops this start.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VIPMemberConfig.getInstance().notifyShown();
                VIPMemberRnActivity.startActivity(context);
            }
        });

    }

    public void showPreview(Activity activity, ViewGroup frameLayout) {
        container = frameLayout;
        RnLog.debug(logTag, "preview调用, frameLayout: " + (frameLayout != null ? frameLayout.getClass().getSimpleName() : "null"));
        ReactNativeManager.getInstance().preload(activity, new ReactNativeManager.ViewFactory() {
            @Override
            public ReactRootView createView() {
                // The view is themed and kept invisible. It is moved out of any earlier parent
                // into the container, and when the container is null it is returned unattached.
                ThemedContext themedContext = new ThemedContext(activity, R.style.RnActivityTheme);
                ReactRootView rootView = new ReactRootView(themedContext);
                rootView.setVisibility(View.INVISIBLE);
                if (container != null) {
                    if (rootView.getParent() != null) {
                        ((ViewGroup) rootView.getParent()).removeView(rootView);
                    }
                    container.addView(rootView);
                }
                return rootView;
            }
        }, null);
    }

    public void setMessageCallback(VIPMemberModule.MessageCallback callback) {
        // Replaces the module's static callback with a wrapper that turns each message into
        // {"cmd": eventName, "param": data}. A message lacking a string "eventName" or an object
        // "data" throws and is logged rather than delivered.
        VIPMemberModule.rn2GameCallBack = new VIPMemberModule.MessageCallback() {
            @Override
            public void onReceiveMessage(JSONObject json) {
                try {
                    JSONObject message = new JSONObject();
                    message.put("cmd", json.getString("eventName"));
                    message.put("param", json.getJSONObject("data"));

                    if (callback != null){
                        callback.onReceiveMessage(message);
                    }
                } catch (Exception e) {
                    RnLog.error(logTag, "处理 RN 回调失败", e);
                }
            }
        };
    }

    /**
     * Sends {"data": data} through the latest module, and silently does nothing if no module has
     * been created yet.
     */
    public void forwardGameMessage(JSONObject data) {
        RnLog.debug(logTag, "从游戏接收,发消息给rn页面");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", data);
            VIPMemberModule vipMemberModule = VIPMemberModule.get();
            if (vipMemberModule != null){
                vipMemberModule.sendDataToRN(jsonObject);
            }
        } catch (Exception e) {
            RnLog.error(logTag, "发送游戏消息到 RN 失败", e);
        }
    }

    public void requestClose() {
        // Posted to the main thread because closeActivity finishes the activity on whatever thread
        // calls it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VIPMemberModule vipMemberModule = VIPMemberModule.get();
                if (vipMemberModule != null) {
                    vipMemberModule.closeActivity();
                }
            }
        });
    }
}
