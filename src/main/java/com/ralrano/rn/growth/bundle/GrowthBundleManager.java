/*
 * Decides which React Native bundle the growth module should load, choosing between the package
 * shipped in assets and one cached by the download manager, and runs hot-update checks against the
 * remote config. init reads the assets package and its version and creates the downloader; load
 * and resolve depend on it, and release drops it so later resolves fall back to assets. load
 * reports once on the main thread, with true only after a download succeeds. currentVersion
 * re-runs resolve on every call, so it changes as soon as a valid cached bundle exists.
 */
package com.ralrano.rn.growth.bundle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import download.api.DownloadCallback;
import download.api.DownloadTask;

import com.ralrano.rn.growth.config.GrowthConfig;
import com.ralrano.rn.growth.utils.GrowthLog;
import com.ralrano.rn.growth.utils.VersionUtil;

import app.bundle2.BundleInfo;

import app.download.BundleDownloadManager;

import config.AnalyticsConfig;
import config.ConfigUrlFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * RN bundle 解析与热更新管理器。
 *
 * 比较内置 assets 包与热更新缓存包的版本，取应加载的包；
 * 热更新检查的结果在主线程回调。
 */
public final class GrowthBundleManager {

    private static final String TAG = "BundleManager";

    public interface LoadCallback {
        void onFinish(boolean updated);
    }

    /** Host of the bundle config; the start and tests point it at a local server. */
    public static String bundleHost = "https://bundles.example/sdk/";

    private static final String ASSETS_PREFIX = "assets://";
    private static final int MAX_RETRY = 5;

    /**
     * Bound to the main looper so load results reach the caller on the UI thread, whatever thread
     * the downloader reports from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean assetsAvailable;
    @Nullable
    private String assetsVersion;
    /**
     * Non-null only between init and release; init and load both use it as the initialised flag.
     */
    @Nullable
    private BundleDownloadManager downloader;

    /**
     * The bundle file is opened only to prove it exists and is closed at once. The version comes
     * from the bundled JSON config, read line by line and joined without separators, which JSON
     * tolerates. A missing file, bad JSON or an empty version leaves assetsVersion null while
     * assetsAvailable can still be true, so the built-in package may resolve with a null version.
     */
    private void loadAssetsInfo(Context applicationContext) {
        try (InputStream ignored = applicationContext.getAssets().open("growth.android.bundle")) {
            assetsAvailable = true;
        } catch (Exception e) {
            assetsAvailable = false;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                applicationContext.getAssets().open("growth.config.json"), StandardCharsets.UTF_8))) {
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            JSONObject config = new JSONObject(buffer.toString());
            String version = config.optString("version", "");
            assetsVersion = version.isEmpty() ? null : version;
        } catch (Exception ignored) {
            assetsVersion = null;
        }
    }

    /** 当前生效的 bundle 版本；没有可用的包时返回空串。 */
    @NonNull
    public String currentVersion() {
        // Both a null resolution and a resolved bundle without a version yield the empty string.
        ResolvedBundle resolved = resolve();
        return resolved != null && resolved.version != null ? resolved.version : "";
    }

    public void init(Context context, GrowthConfig config) {
        // Repeated calls do nothing while a downloader exists; after release, a new init re-reads
        // assets and builds a fresh downloader.
        if (downloader != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        loadAssetsInfo(appContext);
        downloader = new BundleDownloadManager();
        AnalyticsConfig analyticsConfig = AnalyticsConfig.builder()
                .businessName("growth")
                .deviceId(config.getDeviceId())
                .maxRetry(MAX_RETRY)
                .debug(config.isEnableDebug())
                .build();
        downloader.init(appContext, analyticsConfig);
        GrowthLog.i(TAG, "init assets=" + (assetsAvailable ? assetsVersion : "missing"));
    }

    /**
     * 异步检查热更新。主线程回调。
     */
    public void load(GrowthConfig config, LoadCallback callback) {
        // Before init or after release the callback runs immediately on the calling thread, not
        // through the main handler.
        if (downloader == null) {
            GrowthLog.w(TAG, "check skipped, downloader released");
            callback.onFinish(false);
            return;
        }
        // Lowercasing with Locale.ROOT keeps a device locale such as Turkish from changing the
        // letters in the URL.
        String configUrl = ConfigUrlFactory.buildUrl(bundleHost, "growth",
                config.getEnvironment(), config.getSourceFlag().toLowerCase(Locale.ROOT), null);
        GrowthLog.i(TAG, "check start current=" + currentVersion());
        // One check can end through several terminal callbacks; this flag lets only the first of
        // onSuccess, onError, onCancel or onEnd post a result, so the caller hears exactly once.
        AtomicBoolean done = new AtomicBoolean(false);
        Runnable fail = () -> {
            if (done.compareAndSet(false, true)) {
                mainHandler.post(() -> callback.onFinish(false));
            }
        };
        downloader.startDownload(configUrl, new DownloadCallback() {
            @Override
            public void onConfigSuccess(@NonNull DownloadTask task, String version) {
                GrowthLog.i(TAG, "config version=" + version);
            }

            @Override
            public void onDownloadStart(@NonNull DownloadTask task) {
                GrowthLog.i(TAG, "download start");
            }

            @Override
            public void onDownloadComplete(@NonNull DownloadTask task) {
                GrowthLog.i(TAG, "download file complete");
            }

            @Override
            public void onVerifying(@NonNull DownloadTask task) {
                GrowthLog.i(TAG, "verifying md5");
            }

            @Override
            public void onSuccess(@NonNull DownloadTask task, @NonNull String filePath) {
                GrowthLog.i(TAG, "hot update downloaded current=" + currentVersion());
                if (done.compareAndSet(false, true)) {
                    mainHandler.post(() -> callback.onFinish(true));
                }
            }

            @Override
            public void onError(@Nullable DownloadTask task, @Nullable Throwable error) {
                GrowthLog.w(TAG, "hot update failed: "
                        + (error != null ? error.getClass().getSimpleName() : "unknown"));
                fail.run();
            }

            @Override
            public void onCancel(@NonNull DownloadTask task) {
                GrowthLog.w(TAG, "hot update cancelled");
                fail.run();
            }

            @Override
            public void onEnd(@NonNull DownloadTask task) {
                GrowthLog.i(TAG, "hot update ended, local bundle already valid");
                fail.run();
            }

            @Override
            public void onRetry(@NonNull DownloadTask task, int retryCount) {
                GrowthLog.w(TAG, "retry " + retryCount + "/" + MAX_RETRY);
            }
        });
    }

    /** 释放下载器。 */
    public void release() {
        if (downloader != null) {
            downloader.clearDownloads();
        }
        downloader = null;
    }

    /**
     * 解析当前应加载的 bundle：assets 包版本更高时用 assets 包，否则用有效的热更新包。
     */
    @Nullable
    public ResolvedBundle resolve() {
        ResolvedBundle builtIn = null;
        if (assetsAvailable) {
            builtIn = new ResolvedBundle(assetsVersion, ASSETS_PREFIX + "growth.android.bundle", false);
        }
        // Before init or after release no cache is consulted, so only the built-in package, or
        // null, can come back.
        BundleInfo remote = downloader != null ? downloader.getCachedBundle() : null;
        if (remote == null || remote.getBundlePath() == null) {
            return builtIn;
        }
        File remoteFile = new File(remote.getBundlePath());
        if (!remoteFile.isFile() || remoteFile.length() == 0) {
            return builtIn;
        }
        // Only a strictly positive comparison keeps assets: with assets 2.0 and cache 1.5 the
        // asset path wins, while with both at 2.0 the cached file wins. With no assets package,
        // any non-empty cached file is used regardless of version.
        if (builtIn != null && VersionUtil.compare(builtIn.version, remote.getVersion()) > 0) {
            return builtIn;
        }
        return new ResolvedBundle(remote.getVersion(), remoteFile.getAbsolutePath(), true);
    }
}
