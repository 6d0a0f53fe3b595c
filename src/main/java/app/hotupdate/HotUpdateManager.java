/*
 * Runs hot updates of a downloadable bundle as one lazily created, process-wide instance. `init`
 * builds a `BundleDownloadManager` with analytics settings and takes a snapshot of the cached
 * bundle. `checkUpdate` then starts a download from a config URL and reports every callback stage
 * as an analytics event. The `updating` flag stops checks from overlapping, and `onCancel`,
 * `onEnd`, `onError` and `onSuccess` clear it. On success the bundle snapshot is refreshed.
 * Outside debug mode the React Native host is reloaded at once; in debug mode `SdkConfig.enabled`
 * is set, so `WithdrawRnHost.getRnRootView` reloads on its next call. `checkUpdate` does nothing
 * until `init` has succeeded.
 */
package app.hotupdate;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bundle2.BundleInfo;
import app.download.BundleDownloadManager;
import config.AnalyticsConfig;
import download.api.DownloadCallback;
import download.api.DownloadTask;
import download.api.TaskStage;
import withdraw.sdk.SdkConfig;
import withdraw.sdk.SdkLogger;
import withdraw.sdk.WithdrawAnalytics;

public class HotUpdateManager {
    
    private static final String TAG = "a";

    /**
     * Volatile so that a write made inside a download callback is visible to the next
     * `checkUpdate` call, whatever thread it runs on.
     */
    private volatile boolean updating = false;
    /**
     * Stays null until `init` succeeds; `getCurrentBundleInfo` and `checkUpdate` treat null as not
     * initialised.
     */
    private BundleDownloadManager updater;
    /**
     * Snapshot taken in `init` and refreshed in `onSuccess`. Its version goes into every analytics
     * event, or "0" when no bundle is cached.
     */
    private BundleInfo currentBundle;

    // 懒汉式（静态内部类）
    private HotUpdateManager() {
    }

    /**
     * The holder class is loaded only on the first call, and the JVM's class initialisation makes
     * that single construction thread-safe.
     */
    public static HotUpdateManager getInstance() {
        return SingletonHolder.getInstance();
    }

    private static class SingletonHolder {
        private final static HotUpdateManager instance = new HotUpdateManager();

        static HotUpdateManager getInstance() {
            return instance;
        }
    }

    /**
     * Asks the downloader's cache directly instead of returning the `currentBundle` snapshot;
     * returns null before `init`.
     */
    public BundleInfo getCurrentBundleInfo() {
        if (updater == null) {
            return null;
        }
        return updater.getCachedBundle();
    }

    /**
     * Runs at most once: a later call is ignored after success. A null context leaves the manager
     * uninitialised, so a later call can still succeed. The device id is the SDK session id read
     * at call time.
     */
    public void init(Context context) {
        if (updater != null || context == null) {
            return;
        }
        updater = new BundleDownloadManager();
        AnalyticsConfig config = AnalyticsConfig.builder().setModuleName("withdraw")
                .setDeviceId(SdkConfig.getInstance().getSessionId()).setDebug(false).build();
        updater.init(context, config);
        currentBundle = updater.getCachedBundle();
    }

    public void checkUpdate(String configUrl) {
        // The busy check comes before the init check, so a call during a running check is logged
        // even when nothing else would happen.
        if (updating) {
            SdkLogger.log(TAG, "正在加载中");
            return;
        }
        if (updater == null) {
            return;
        }
        // Set before `startDownload`, so a second call that arrives while this download runs is
        // rejected by the check above.
        updating = true;
        String current = currentBundle == null ? "0" : currentBundle.getVersion();
        WithdrawAnalytics.newBuilder().setEventName("biz_operate").setEventSubType("hot_update")
                .setActionType("check").setStatus("start").putParam("current_bundle_version", current).send();

        updater.startDownload(configUrl, new DownloadCallback() {
            @Override
            public void onCancel(@NonNull DownloadTask task) {
                updating = false;
            }

            @Override
            public void onConfigSuccess(@NonNull DownloadTask task, String updateVersion) {
                SdkLogger.log(TAG, "热更新检查成功，版本: " + updateVersion);
                WithdrawAnalytics.newBuilder().setEventName("biz_operate").setEventSubType("hot_update")
                        .setActionType("check").setStatus("success")
                        .putParam("current_bundle_version",
                                currentBundle == null ? "0" : currentBundle.getVersion())
                        .putParam("update_bundle_version", updateVersion).send();
            }

            @Override
            public void onDownloadComplete(@NonNull DownloadTask task) {
                super.onDownloadComplete(task);
                SdkLogger.log(TAG, "热更新下载成功");
                WithdrawAnalytics.newBuilder().setEventName("biz_operate").setEventSubType("hot_update")
                        .setActionType("download").setStatus("success")
                        .putParam("current_bundle_version",
                                currentBundle == null ? "0" : currentBundle.getVersion())
                        .send();
            }

            @Override
            public void onDownloadStart(@NonNull DownloadTask task) {
                super.onDownloadStart(task);
                SdkLogger.log(TAG, "热更新开始下载");
                WithdrawAnalytics.newBuilder().setEventName("biz_operate").setEventSubType("hot_update")
                        .setActionType("download").setStatus("start")
                        .putParam("current_bundle_version",
                                currentBundle == null ? "0" : currentBundle.getVersion())
                        .send();
            }

            @Override
            public void onEnd(@NonNull DownloadTask task) {
                updating = false;

            }

            @Override
            public void onError(@Nullable DownloadTask task, @Nullable Throwable error) {
                updating = false;
                // Defaults to check/hot_update, so a null task or an unlisted stage is reported as
                // a check failure; for example, a `VERSION_CHECK` stage becomes verify/bundle.
                String actionType = "check";
                String eventSubType = "hot_update";
                if (task != null) {
                    if (task.getStage() == TaskStage.CONFIG_FETCH) {
                        SdkLogger.log(TAG, "热更新检查失败: " + (error == null ? "" : error.getMessage()));
                    } else if (task.getStage() == TaskStage.DOWNLOAD) {
                        actionType = "download";
                        SdkLogger.log(TAG, "热更新下载失败: " + (error == null ? "" : error.getMessage()));
                    } else if (task.getStage() == TaskStage.VERSION_CHECK) {
                        actionType = "verify";
                        eventSubType = "bundle";
                        SdkLogger.log(TAG, "Bundle验证失败: " + (error == null ? "" : error.getMessage()));
                    } else {
                        SdkLogger.log(TAG, "热更新失败: " + (error == null ? "" : error.getMessage()));
                    }
                } else {
                    SdkLogger.log(TAG, "热更新失败: " + (error == null ? "" : error.getMessage()));
                }

                // `error_msg` is sent as an empty string when no throwable was passed.
                WithdrawAnalytics.newBuilder().setEventName("biz_operate").setEventSubType(eventSubType)
                        .setActionType(actionType).setStatus("fail")
                        .putParam("current_bundle_version",
                                currentBundle == null ? "0" : currentBundle.getVersion())
                        .putParam("error_msg", error != null ? error.getMessage() : "").send();
            }

            @Override
            public void onGrayStatus(@NonNull DownloadTask task, boolean hit) {
                super.onGrayStatus(task, hit);
                if (hit) {
                    SdkLogger.log(TAG, "热更新命中灰度");
                } else {
                    SdkLogger.log(TAG, "热更新未命中灰度");
                }
                // The gray result goes out as status "hit" or "no_hit" under action "gray".
                WithdrawAnalytics.newBuilder().setEventName("biz_operate").setEventSubType("hot_update")
                        .setActionType("gray").setStatus(hit ? "hit" : "no_hit")
                        .putParam("current_bundle_version",
                                currentBundle == null ? "0" : currentBundle.getVersion())
                        .send();
            }

            @Override
            public void onSuccess(@NonNull DownloadTask task, @NonNull String name) {
                SdkLogger.log(TAG, "Bundle加载成功: ");
                // Reload right away, or mark the root view to be reloaded on its next request
                if (!SdkConfig.getInstance().debug) {
                    WithdrawRnHost.getInstance().reload();
                } else {
                    SdkConfig.getInstance().enabled = true;
                }
                updating = false;
                // Refreshed before the success event so that the event carries the newly loaded
                // bundle version rather than the old one.
                currentBundle = updater.getCachedBundle();
                WithdrawAnalytics.newBuilder().setEventName("biz_operate").setEventSubType("bundle")
                        .setActionType("verify").setStatus("success")
                        .putParam("current_bundle_version",
                                currentBundle == null ? "0" : currentBundle.getVersion())
                        .send();
            }
        });
    }

}
