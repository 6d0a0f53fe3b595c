/*
 * Manages hot-update JS bundles for the payment React Native app on top of BundleDownloadManager.
 * init must run first. Until it does, getCurrentBundle and getLoadedBundle return null, and
 * clearBundleFile and loadBundle do nothing. loadBundle runs one download at a time, guarded by
 * isBundleLoading, and its callback reports each stage (config fetch, gray status, download,
 * verify) as tracking events. On success it refreshes the cached bundle info and asks
 * PaymentReactNativeViewManager to reload, and NativeHost.getJSBundleFile then reads the new
 * bundle through getCurrentBundle. getCurrentBundle returns a cached bundle only when
 * VersionUtil.compareVersion accepts its version against the current RN version.
 */
package com.ralrano.rn.payment.hotfix;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import download.api.DownloadCallback;
import download.api.DownloadTask;
import download.api.TaskStage;

import config.AnalyticsConfig;

import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode;
import com.ralrano.rn.payment.cache.PaymentReactNativeViewManager;
import com.ralrano.rn.payment.helper.GameConfigHelper;
import com.ralrano.rn.payment.helper.TrackHelper;
import com.ralrano.rn.payment.helper.VersionHelper;
import com.ralrano.rn.payment.utils.LogUtil;
import com.ralrano.rn.payment.utils.VersionUtil;

import app.bundle2.BundleInfo;
import app.download.BundleDownloadManager;

/**
 * bundle热更新下载管理器
 */
public class BundleManager {

    /**
     * The constructor is private, so the only instance is the one Holder creates.
     */
    private BundleManager() {

    }

    /**
     * INSTANCE is created when Holder is first loaded, which happens on the first getInstance
     * call. The JVM runs class initialization only once, even when several threads call at the
     * same time.
     */
    private static class Holder{
        private static final BundleManager INSTANCE = new BundleManager();
        static BundleManager getInstance(){
            return INSTANCE;
        }
    }

    public static BundleManager getInstance(){
        return Holder.getInstance();
    }

    /**
     * Stays null until init. Every public method checks it before using the downloader.
     */
    private BundleDownloadManager agBundleManager;
    private Context mContext;
    /**
     * Set by loadBundle and cleared by onCancel, onError, onSuccess and onEnd. If none of these is
     * called, later loadBundle calls are ignored.
     */
    private boolean isBundleLoading = false;
    /**
     * The last known cached bundle, used only for the "current_bundle_version" field of tracking
     * events. It is refreshed in init and onSuccess.
     */
    private BundleInfo bundleInfo;

    /**
     * 清除文件
     */
    public void clearBundleFile() {
        if (agBundleManager != null) {
            // Bundles are stored under the SDK name, so this removes that module's files.
            agBundleManager.clearBundle(VersionHelper.INSTANCE.getSDK_NAME());
        }
    }

    /**
     * 获取bundle信息
     */
    public BundleInfo getCurrentBundle() {
        if (agBundleManager == null) {
            return null;
        }
        
        // The cached bundle is read fresh from the downloader on every call rather than taken from
        // the bundleInfo field.
        BundleInfo cachedBundle = agBundleManager.getCachedBundle();
        
        // 比较热更包版本与当前RN版本
        if (cachedBundle != null && cachedBundle.getVersion() != null) {
            String currentRnVersion = VersionHelper.INSTANCE.getRnVersion();
            // The cached version is passed first and the current RN version second. The boolean
            // that compareVersion returns for that pair is the only check on using the download.
            if (VersionUtil.Companion.compareVersion(cachedBundle.getVersion(), currentRnVersion)) {
                return cachedBundle;
            }
        }
        
        // 版本为空或比较未通过时返回null，使用离线包
        return null;
    }

    /**
     * 获取bundle信息
     * @param deleteOld 是否删除旧bundle
     */
    public BundleInfo getLoadedBundle(boolean deleteOld) {
        if (agBundleManager == null) {
            return null;
        }
        // deleteOld is passed straight through to the downloader.
        return agBundleManager.getBundlePath(deleteOld);
    }

    public void init(Context context) {
        // The application context is stored so this long-lived singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
        // Later init calls only replace mContext. The downloader and its config are created once.
        if (agBundleManager == null) {
            agBundleManager = new BundleDownloadManager();
            // Module name is the SDK name, device id comes from the game config, and debug is on
            // only when the log mode is DEBUG. The game config is dereferenced here, so it must be
            // set before init.
            AnalyticsConfig config = AnalyticsConfig.builder()
                    .setModuleName(VersionHelper.INSTANCE.getSDK_NAME())
                    .setDeviceId(GameConfigHelper.INSTANCE.getGameConfig().getDeviceId())
                    .setDebug(GameConfigHelper.INSTANCE.getGameConfig().getLogMode() == AviaPaymentLogMode.DEBUG)
                    .build();
            agBundleManager.init(context, config);
            bundleInfo = agBundleManager.getCachedBundle();
        }
    }

    public void loadBundle(String url) {
        // A call made while a download is in progress is dropped, not queued, and its url is
        // ignored.
        if (isBundleLoading) {
            LogUtil.Companion.d("BundleDownloader", "正在加载中");
            return;
        }
        if (agBundleManager == null) {
            return;
        }
        // Set before startDownload so that a callback fired during that call clears it again.
        isBundleLoading = true;
        
        // 埋点：开始检查更新
        TrackHelper.INSTANCE.builder()
                .eventName("biz_operate")
                .eventSubType("hot_update")
                .actionType("check")
                .status("start")
                .oldEventName("deposit_hot_update_check_start")
                .put("current_bundle_version", bundleInfo == null ? "0" : bundleInfo.getVersion())
                .track();
        
        agBundleManager.startDownload(url, new DownloadCallback() {
            @Override
            public void onCancel(@NonNull DownloadTask task) {
                isBundleLoading = false;
            }

            @Override
            public void onError(@Nullable DownloadTask task, @Nullable Throwable t) {
                // The failure event depends on the task stage. With a null task, a CONFIG_FETCH
                // stage or any other stage it stays "hot_update"/"check". DOWNLOAD gives
                // "download" with the download-fail name. VERSION_CHECK gives "bundle"/"verify". A
                // null throwable is reported as an empty error message.
                isBundleLoading = false;
                
                // 根据任务阶段确定事件名称和子类型
                String eventName = "biz_operate";
                String eventSubType = "hot_update";
                String actionType = "check";
                String oldEventName = "deposit_hot_update_check_fail";
                
                if (task != null) {
                    if (task.getStage() == TaskStage.CONFIG_FETCH) {
                        // 配置拉取失败
                        actionType = "check";
                        oldEventName = "deposit_hot_update_check_fail";
                    } else if (task.getStage() == TaskStage.DOWNLOAD) {
                        // 下载失败
                        actionType = "download";
                        oldEventName = "deposit_hot_update_download_fail";
                    } else if (task.getStage() == TaskStage.VERSION_CHECK) {
                        // 版本校验
                        eventSubType = "bundle";
                        actionType = "verify";
                        oldEventName = "deposit_bundle_verify_fail";
                    }
                }
                
                // 埋点：各种错误的失败回调
                TrackHelper.INSTANCE.builder()
                        .eventName(eventName)
                        .eventSubType(eventSubType)
                        .actionType(actionType)
                        .status("fail")
                        .oldEventName(oldEventName)
                        .put("current_bundle_version", bundleInfo == null ? "0" : bundleInfo.getVersion())
                        .put("error_msg", t == null ? "" : t.getMessage())
                        .track();
            }

            @Override
            public void onSuccess(@NonNull DownloadTask task, @NonNull String version) {
                isBundleLoading = false;
                // The cached bundle is read again so the success event and later events carry the
                // new version.
                BundleInfo newBundleInfo = agBundleManager.getCachedBundle();
                bundleInfo = newBundleInfo;
                
                // 埋点：版本校验成功
                TrackHelper.INSTANCE.builder()
                        .eventName("biz_operate")
                        .eventSubType("bundle")
                        .actionType("verify")
                        .status("success")
                        .oldEventName("deposit_bundle_verify_success")
                        .put("current_bundle_version", bundleInfo == null ? "0" : bundleInfo.getVersion())
                        .track();
                
                // The view is rebuilt so NativeHost loads the new bundle. While the payment
                // activity is open, the rebuild waits until it is destroyed.
                PaymentReactNativeViewManager.getInstance().reload();
            }

            //--------------------------细化事件监听-------------------------
            @Override
            public void onEnd(@NonNull DownloadTask task) {
                // onEnd also clears the guard flag.
                isBundleLoading = false;

            }

            @Override
            public void onDownloadStart(@NonNull DownloadTask task) {
                super.onDownloadStart(task);
                // 埋点：开始下载
                TrackHelper.INSTANCE.builder()
                        .eventName("biz_operate")
                        .eventSubType("hot_update")
                        .actionType("download")
                        .status("start")
                        .oldEventName("deposit_hot_update_download_start")
                        .put("current_bundle_version", bundleInfo == null ? "0" : bundleInfo.getVersion())
                        .track();
            }

            @Override
            public void onDownloadComplete(@NonNull DownloadTask task) {
                super.onDownloadComplete(task);
                // 埋点：下载成功
                TrackHelper.INSTANCE.builder()
                        .eventName("biz_operate")
                        .eventSubType("hot_update")
                        .actionType("download")
                        .status("success")
                        .oldEventName("deposit_hot_update_download_success")
                        .put("current_bundle_version", bundleInfo == null ? "0" : bundleInfo.getVersion())
                        .track();
            }

            @Override
            public void onConfigSuccess(@NonNull DownloadTask task, String newVersion) {
                // 埋点：配置拉取成功
                TrackHelper.INSTANCE.builder()
                        .eventName("biz_operate")
                        .eventSubType("hot_update")
                        .actionType("check")
                        .status("success")
                        .oldEventName("deposit_hot_update_check_success")
                        .put("current_bundle_version", bundleInfo == null ? "0" : bundleInfo.getVersion())
                        .put("update_bundle_version", newVersion)
                        .track();
            }

            @Override
            public void onGrayStatus(@NonNull DownloadTask task, boolean isHitGray) {
                // The hit flag selects both the status and the old event name, for example "hit"
                // with "deposit_hot_update_gray_hit".
                super.onGrayStatus(task, isHitGray);
                // 埋点：灰度命中状态
                TrackHelper.INSTANCE.builder()
                        .eventName("biz_operate")
                        .eventSubType("hot_update")
                        .actionType("gray")
                        .status(isHitGray ? "hit" : "no_hit")
                        .oldEventName(isHitGray ? "deposit_hot_update_gray_hit" : "deposit_hot_update_gray_no_hit")
                        .put("current_bundle_version", bundleInfo == null ? "0" : bundleInfo.getVersion())
                        .track();
            }
        });
    }

}
