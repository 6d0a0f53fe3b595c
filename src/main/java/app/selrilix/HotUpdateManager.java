/*
 * Wraps a BundleDownloadManager as one shared instance that checks for, downloads and applies a
 * React Native bundle update. init must run first with a non-null context: it builds the manager
 * with "vipmember" analytics settings and takes a snapshot of the cached bundle. Until then,
 * loadBundle returns without doing anything. loadBundle runs at most one download at a time,
 * guarded by the loading flag, which the callbacks clear on cancel, end, error or success. On
 * success it asks ReactNativeManager to reload and refreshes the bundle snapshot.
 */
package app.selrilix;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bundle2.BundleInfo;
import app.download.BundleDownloadManager;
import com.ralrano.rn.vipmember.VIPMemberConfig;
import config.AnalyticsConfig;
import download.api.DownloadCallback;
import download.api.DownloadTask;
import download.api.TaskStage;
import rnlog.RnLog;

/**
 * RN Bundle 热更新管理器
 *
 * <p>封装BundleDownloadManager，提供统一的热更新接口
 */
public class HotUpdateManager {
  private static final String TAG = "c";
  private BundleDownloadManager bundleManager;
  /**
   * Snapshot of the cached bundle, taken in init and again after each successful download;
   * getCurrentBundle asks the manager directly rather than reading this field.
   */
  private BundleInfo bundleInfo;
  /**
   * Set when a download starts and cleared by onCancel, onEnd, onError and onSuccess; while it is
   * true, loadBundle returns without starting another download.
   */
  private boolean loading = false;
  /**
   * 私有构造函数，防止外部直接实例化（单例模式）
   */
  private HotUpdateManager() {}

  /**
   * 获取HotUpdateManager单例实例
   *
   * @return HotUpdateManager单例
   */
  public static HotUpdateManager getInstance() {
    return InstanceHolder.getInstance();
  }

  /**
   * 单例持有者，利用Java类加载机制实现线程安全的延迟初始化
   */
  private static class InstanceHolder {
    private static final HotUpdateManager instance = new HotUpdateManager();

    static HotUpdateManager getInstance() {
      return instance;
    }
  }

  /**
   * Returns null before init has created the manager; otherwise it asks the manager's cache on
   * every call, so the result can differ from the bundleInfo snapshot.
   */
  public BundleInfo getCurrentBundle() {
    if (bundleManager==null) {
        return null;
    }
    return bundleManager.getCachedBundle();
  }


  /**
   * 初始化热更新管理器
   *
   * @param context 应用上下文
   */
  public void init(Context context) {
    // Runs its body once: a second call finds the manager already set and does nothing. A null
    // context leaves the manager unset, so later loadBundle calls return early.
    if (bundleManager == null && context != null) {
      bundleManager = new BundleDownloadManager();
      AnalyticsConfig analyticsConfig =
          AnalyticsConfig.builder()
              .module("vipmember")
              .deviceId(VIPMemberConfig.getInstance().getDeviceId())
              .debug(false)
              .build();
      bundleManager.init(context, analyticsConfig);
      bundleInfo=bundleManager.getCachedBundle();
    }
  }


  public void loadBundle(String appDisplayName) {
    RnLog.debug(TAG,"loadBundle");
    if (loading) {
      RnLog.debug(TAG,"正在加载中");
      return;
    }
    // Returning here before loading is set keeps the flag false, so a call made after init can
    // still start a download.
    if (bundleManager==null) {
      return;
    }
    // Set before startDownload so that a second loadBundle call during this download is turned
    // away.
    loading =true;
    bundleManager.startDownload(
        appDisplayName,
        new DownloadCallback() {
          /**
           * 任务取消时回调
           *
           * @param task 下载任务
           */
          @Override
          public void onCancel(@NonNull DownloadTask task) {
            loading = false;
          }

          /**
           * 远程配置获取成功时回调
           *
           * @param task 下载任务
           * @param version 版本信息
           */
          @Override
          public void onConfigSuccess(@NonNull DownloadTask task, String version) {
            RnLog.debug(TAG,"热更新检查成功，版本: " + RnLog.format(version));
          }

          /**
           * 下载开始的回调
           *
           * @param task 下载任务
           */
          @Override
          public void onDownloadStart(@NonNull DownloadTask task) {
            super.onDownloadStart(task);
            RnLog.debug(TAG, "热更新开始下载");
          }

          /**
           * 下载完成的回调
           *
           * @param task 下载任务
           */
          @Override
          public void onDownloadComplete(@NonNull DownloadTask task) {
            super.onDownloadComplete(task);
            RnLog.debug(TAG, "热更新下载成功");
          }

          /**
           * 灰度命中状态的回调
           *
           * @param task 下载任务
           * @param isHit 是否命中灰度
           */
          @Override
          public void onGrayStatus(@NonNull DownloadTask task, boolean isHit) {
            super.onGrayStatus(task, isHit);
            if (isHit) {
              RnLog.debug(TAG, "热更新命中灰度");
            } else {
              RnLog.debug(TAG, "热更新未命中灰度");
            }
          }

          /**
           * 任务结束时回调
           *
           * @param task 下载任务
           */
          @Override
          public void onEnd(@NonNull DownloadTask task) {
            loading = false;
          }

          /**
           * 任务执行出错时回调
           *
           * @param task 下载任务，可能为null
           * @param throwable 异常信息，可能为null
           */
          @Override
          public void onError(@Nullable DownloadTask task, @Nullable Throwable throwable) {
            loading = false;
            if (task != null) {
              // The task's stage picks the log message: config fetch, download and version check
              // each have their own, and any other stage, or a null task, gets the generic failure
              // message.
              if (task.getStage() == TaskStage.CONFIG_FETCH) {
                RnLog.error(TAG, "热更新检查失败", throwable);
              } else if (task.getStage() == TaskStage.DOWNLOAD) {
                RnLog.error(TAG, "热更新下载失败", throwable);
              } else if (task.getStage() == TaskStage.VERSION_CHECK) {
                RnLog.error(TAG, "Bundle验证失败", throwable);
              } else {
                RnLog.error(TAG, "热更新失败", throwable);
              }
            } else {
              RnLog.error(TAG, "热更新失败", throwable);
            }
          }

          /**
           * 任务成功完成时回调
           *
           * @param task 下载任务
           * @param localFile 结果信息
           */
          @Override
          public void onSuccess(@NonNull DownloadTask task, @NonNull String localFile) {
            // Reload comes first, and ReactNativeManager may defer it until its activity is
            // destroyed; the flag is then cleared and the snapshot refreshed from the manager's
            // cache.
            ReactNativeManager.getInstance().reload();
            loading = false;
            bundleInfo=bundleManager.getCachedBundle();
          }
        });
  }


  }
