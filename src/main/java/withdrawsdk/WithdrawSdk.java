package withdrawsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.ralrano.rn.withdraw.react.WithdrawModule;
import com.ralrano.rn.withdraw.react.WithdrawRnActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import app.hotupdate.HotUpdateManager;
import app.hotupdate.WithdrawRnHost;
import config.ConfigUrlFactory;
import withdraw.sdk.SdkConfig;

/**
 * Entry point of the withdraw SDK for the game. The init payload is the app info sent to the page; its
 * "userInfo" object, "appKey", "secret", "lang", "env" and "sessionId" fill the rest of SdkConfig. The payload
 * of openPage becomes the user info.
 */
public class WithdrawSdk {
    /** Host of the bundle config; the start and tests point it at a local server. */
    public static String bundleHost = "https://sdk-host.example/app-sdk/amp/";
    /** checkOpen's answer when the SDK has no app info (initialize was not called). */
    public static final int ERROR_NOT_INITIALIZED = 1;
    private static final String VERSION = "1.3.2";
    private static final WithdrawSdk instance = new WithdrawSdk();
    private WeakReference<Activity> activityRef;

    public static WithdrawSdk getInstance() {
        return instance;
    }

    public void initialize(Activity activity, JSONObject payload) {
        activityRef = new WeakReference<>(activity);
        SdkConfig config = SdkConfig.getInstance();
        config.setAppInfo(payload);
        if (payload.optJSONObject("userInfo") != null) {
            config.setUserInfo(payload.optJSONObject("userInfo"));
        }
        config.setAppKey(payload.optString("appKey"));
        config.setSecret(payload.optString("secret"));
        config.setLang(payload.optString("lang"));
        config.setEnv(payload.optString("env", "prod"));
        config.setSessionId(payload.optString("sessionId"));
        HotUpdateManager.getInstance().init(activity);
        HotUpdateManager.getInstance().checkUpdate(ConfigUrlFactory.buildConfigUrl(bundleHost, "withdraw",
                payload.optString("env", "prod"), payload.optString("projectName"), VERSION));
    }

    public void setRnGameCallback(WithdrawModule.RnGameCallback callback) {
        WithdrawModule.rn2GameCallBack = callback;
    }

    /** Builds the page's root view in the game's container, INVISIBLE until the page shows it. */
    public void showPreview(Activity activity, ViewGroup container) {
        activityRef = new WeakReference<>(activity);
        WithdrawRnHost.getInstance().preload(activity, () -> {
            ReactRootView rootView = new ReactRootView(activity);
            rootView.setVisibility(View.INVISIBLE);
            if (container != null) {
                container.addView(rootView);
            }
            return rootView;
        }, null);
    }

    /** Marks the page open (a finished download then waits for the next open) and starts it. */
    public void openPage(JSONObject userInfo) {
        SdkConfig.getInstance().setUserInfo(userInfo);
        SdkConfig.getInstance().debug = true;
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            WithdrawRnActivity.launch(activity);
        }
    }

    public int checkOpen(Activity activity) {
        return SdkConfig.getInstance().getAppInfo() != null ? 0 : ERROR_NOT_INITIALIZED;
    }

    public String getVersion() {
        return VERSION;
    }

    /** Sends a game message to the page as {"data": message}. */
    public void forwardGameMessage(JSONObject message) {
        WithdrawModule module = WithdrawModule.get();
        if (module == null) {
            return;
        }
        try {
            module.sendDataToRN(new JSONObject().put("data", message));
        } catch (Exception ignored) {
        }
    }
}
