/*
 * Finds stored bundle versions for one configured SDK name and starts downloads of new ones. init
 * must run first. It keeps the application context and the config values, then scans disk with MD5
 * checks to fill cachedBundle. startDownload passes those stored values to the shared
 * DownloadManager and wraps the caller's callback. After a finished download, the wrapper rescans
 * disk and updates cachedBundle before the caller hears of it. A lookup tries the version
 * directories in descending compareVersions order and returns the first one that holds a non-empty
 * bundle file and config.json.
 */
package app.download

import android.content.Context
import app.bundle.FileUtils
import app.bundle.VersionPathHelper
import app.bundle2.BundleInfo
import app.bundle2.BundleManifestConfig
import app.download2.DownloadManager
import config.AnalyticsConfig
import download.api.DownloadCallback
import download.api.DownloadTask
import exception.BundleException
import log.Logger
import java.io.File

/**
 * Bundle下载管理器
 * 负责处理Bundle包的下载和版本管理
 */
class BundleDownloadManager {
    private val logTag = "BundleDownloadManager"
    
    // Application Context，用于获取文件目录
    private var appContext: Context? = null
    
    private var hostAppId: String = ""
    
    private var sdkName: String = ""
    
    /**
     * This comes from initConfig.mode and is passed to enqueueTask unchanged.
     */
    private var retryCount: Int = 0

    /**
     * 当前缓存的 Bundle 信息，由 [init] 加载，下载成功后更新
     */
    var cachedBundle: BundleInfo? = null
        /**
         * This is written only by init and by DownloadCallbackWrapper.onSuccess, so clearBundle
         * and getBundlePath never change it.
         */
        private set
    
    /**
     * 初始化下载管理器
     * @param context Android Context，用于获取文件目录
     * @param initConfig 初始化配置
     */
    fun init(context: Context, initConfig: AnalyticsConfig) {
        // Keeping the application context, not the one passed in, avoids holding a shorter-lived
        // context such as an Activity.
        this.appContext = context.applicationContext
        this.hostAppId = initConfig.deviceId
        sdkName = initConfig.moduleName
        // After these assignments, init loads cachedBundle with the MD5 check turned on, which is
        // stricter than the refresh done after a download.
        retryCount = initConfig.mode
        Logger.isDebug = initConfig.debug
        Logger.info(logTag, "Bundle下载管理器初始化完成")
        // 初始化时同步更新缓存为该 sdkName 的最新版本
        cachedBundle = loadBundle(true)
    }
    
    /**
     * 开始下载Bundle
     * @param configUrl 配置URL
     * @param callback 下载回调
     * @return 任务ID；若 context 未初始化或参数错误，则通过 [callback.onError] 回调并返回 null
     */
    fun startDownload(
        configUrl: String,
        callback: DownloadCallback
    ): String? {
        // A null context means init has not run. The caller then gets onError with a null task and
        // no task ID.
        val context = appContext
        if (context == null) {
            Logger.warn(logTag, "not init")
            callback.onError(null, BundleException("not init"))
            return null
        }
        // An empty sdkName can only come from an empty moduleName passed to init, because an
        // uncalled init is already caught by the context check above.
        if (configUrl.isEmpty() || sdkName.isEmpty()) {
            Logger.warn(logTag, "参数错误")
            callback.onError(null, BundleException("参数错误"))
            return null
        }
        // The wrapper forwards every event, but on onSuccess it first refreshes cachedBundle.
        val wrappedCallback = DownloadCallbackWrapper(callback, this)
        // The returned task ID is whatever enqueueTask returns.
        return DownloadManager.getInstance()
            .enqueueTask(
                context,
                configUrl,
                sdkName,
                hostAppId,
                retryCount,
                wrappedCallback
            )
    }

    /**
     * 清理所有下载任务
     */
    fun clearDownloads() {
        // This uses the same shared instance that startDownload enqueues on.
        val downloadManager = DownloadManager.getInstance()
        downloadManager.cancelAll()
    }
    
    /**
     * 清理指定 sdkName 对应的 Bundle 内容
     * @param sdkName bundle 对应的 sdkName，用于构建 Bundle 目录路径
     * @return 是否清理成功
     */
    fun clearBundle(sdkName: String): Boolean {
        // The result is false when there is no context or an exception is thrown, and true when
        // the directory is absent. cachedBundle is not updated here.
        return try {
            // The sdkName parameter shadows the field, so any SDK name's directory can be removed,
            // not only the configured one.
            val context = appContext ?: return false
            val outputDir = FileUtils.getBundleDir(context, sdkName)
            if (outputDir.exists()) {
                val deleted = FileUtils.deleteRecursively(outputDir)
                if (deleted) {
                    Logger.info(logTag, "已清理Bundle内容: ${outputDir.absolutePath}")
                } else {
                    Logger.warn(logTag, "清理Bundle内容失败: ${outputDir.absolutePath}")
                }
                deleted
            } else {
                Logger.info(logTag, "Bundle目录不存在: ${outputDir.absolutePath}")
                // A missing directory counts as cleared.
                true
            }
        } catch (e: Exception) {
            Logger.error(logTag, "清理Bundle内容异常: $sdkName", e)
            false
        }
    }
    
    /**
     * 获取已下载的Bundle路径信息
     */
    fun getBundlePath(isChecked: Boolean): BundleInfo? {
        // Each call rescans disk and leaves cachedBundle as it is.
        return loadBundle(isChecked)
    }

    /**
     * 查找当前应用中指定 sdkName 的最新 Bundle 信息
     *
     * @param isChecked 是否校验 bundle 文件的 MD5
     * @return 若找到对应的 Bundle 则返回 [BundleInfo]，否则返回 null
     */
    private fun loadBundle(
        isChecked: Boolean
    ): BundleInfo? {
        val context = appContext ?: return null
        // Work with a local copy of sdkName for the whole scan.
        val sdkName = sdkName
        if (sdkName.isEmpty()) {
            return null
        }
        try {
            val startTime = System.currentTimeMillis()
            val bundleDir = FileUtils.getBundleDir(context, sdkName)
            
            if (!bundleDir.exists()) {
                return null
            }

            // 按版本从高到低排序
            val bundleDirs = bundleDir.listFiles()?.filter {
                // Entries that VersionPathHelper rejects for this sdkName are dropped before
                // sorting.
                VersionPathHelper.isValidVersionPath(sdkName, it.absolutePath)
            }?.sortedWith { a, b ->
                val versionA = VersionPathHelper.extractVersion(a.absolutePath)
                val versionB = VersionPathHelper.extractVersion(b.absolutePath)
                // Arguments are swapped to sort in descending order. For example, if
                // compareVersions ranks 2.0.0 above 1.0.0, the 2.0.0 directory is tried first.
                VersionPathHelper.compareVersions(versionB, versionA)
            }

            // The lambda is inline, so the return below exits loadBundle with the first match.
            // return@forEach only skips to the next directory.
            bundleDirs?.forEach { versionDir ->
                val bundleFile = File(versionDir, "$sdkName.android.bundle")
                // A size of zero counts as missing, whether the file is absent or empty.
                if (FileUtils.getFileSize(bundleFile) == 0L) {
                    Logger.info(logTag, "bundleFile not exists, continue to next path")
                    return@forEach
                }

                val configFile = File(versionDir, "config.json")
                if (FileUtils.getFileSize(configFile) == 0L) {
                    Logger.info(logTag, "configFile not exists, continue to next path")
                    return@forEach
                }

                val bundleConfigStr = configFile.readText()
                // A read or parse failure jumps to the catch and ends the whole search with null,
                // even if older directories would have passed.
                val bundleConfig = BundleManifestConfig.fromJson(bundleConfigStr)

                // Without this check, a directory passes as soon as both files are non-empty. The
                // MD5 comparison ignores case.
                if (isChecked) {
                    val bundleFileMd5 = FileUtils.fileMd5(bundleFile)
                    if (!bundleFileMd5.equals(bundleConfig.bundleFileMd5, ignoreCase = true)) {
                        Logger.info(logTag, "bundleFile md5 is not equal to config.bundleFileMd5, continue to next path")
                        return@forEach
                    }
                }
                // This measures the time from the start of the scan to the chosen directory.
                val endTime = System.currentTimeMillis()
                val cost = endTime - startTime
                Logger.info(logTag, "time ${cost}ms")
                // The version is taken from the directory path, the same way the sort does it.
                return BundleInfo(versionDir.absolutePath, bundleFile.absolutePath, VersionPathHelper.extractVersion(versionDir.absolutePath ?: "0.0.0"))
            }
        } catch (e: Exception) {
            // Any exception is only logged, and the method then falls through to return null.
            Logger.error(logTag, "getBundlePath error", e)
        }
        return null
    }
    
    /**
     * 下载回调包装类，下载成功时刷新缓存的 Bundle 信息后再调用外部回调
     */
    class DownloadCallbackWrapper(
        private val callback: DownloadCallback,
        private val manager: BundleDownloadManager
    ) : DownloadCallback() {

        /**
         * 下载参数配置成功
         * @param task 下载任务
         */
        override fun onConfigSuccess(task: DownloadTask, configVersion: String) {
            // Apart from onSuccess, each override passes its arguments straight through to the
            // wrapped callback.
            callback.onConfigSuccess(task, configVersion)
        }

        /**
         * 开始下载
         * @param task 下载任务
         */
        override fun onDownloadStart(task: DownloadTask) {
            callback.onDownloadStart(task)
        }

        /**
         * 下载进度更新
         * @param task 下载任务
         * @param progress 当前进度
         */
        override fun onDownloadProgress(
            task: DownloadTask,
            progress: Float,
            total: Long,
            speed: Long
        ) {
            callback.onDownloadProgress(task, progress, total, speed)
        }

        /**
         * 下载成功
         * @param task 下载任务
         */
        override fun onDownloadComplete(task: DownloadTask) {
            callback.onDownloadComplete(task)
        }

        /**
         * 解压进度
         * @param task 下载任务
         * @param progress 解压进度
         */
        override fun onExtractProgress(task: DownloadTask, progress: Float) {
            callback.onExtractProgress(task, progress)
        }

        /**
         * 校验成功
         * @param task 下载任务
         */
        override fun onVerifySuccess(task: DownloadTask) {
            // The base class handler runs before the caller's.
            super.onVerifySuccess(task)
            callback.onVerifySuccess(task)
        }


        /**
         * 全流程完成，提供Bundle路径
         * @param task 下载任务
         * @param localPath 本地目录路径
         */
        override fun onSuccess(task: DownloadTask, localPath: String) {
            // The rescan skips the MD5 check. It runs before forwarding, so the caller's onSuccess
            // already sees the new cachedBundle. This nested class can reach the private
            // loadBundle and the private setter of its outer class.
            manager.cachedBundle = manager.loadBundle(false)
            callback.onSuccess(task, localPath)
        }

        /**
         * 下载失败
         * @param task 下载任务
         * @param error 错误信息
         */
        override fun onError(task: DownloadTask?, error: Throwable?) {
            // Failures leave cachedBundle untouched.
            callback.onError(task, error)
        }

        /**
         * 任务取消
         * @param task 下载任务
         */
        override fun onCancel(task: DownloadTask) {
            callback.onCancel(task)
        }

        /**
         * 校验中
         * @param task 下载任务
         */
        override fun onVerifying(task: DownloadTask) {
            callback.onVerifying(task)
        }

        /**
         * 重试
         * @param task 下载任务
         */
        override fun onRetry(task: DownloadTask, reason: Int) {
            callback.onRetry(task, reason)
        }

        override fun onGrayStatus(task: DownloadTask, isGray: Boolean) {
            // As in onVerifySuccess, the base class handler runs first.
            super.onGrayStatus(task, isGray)
            callback.onGrayStatus(task, isGray)
        }

        override fun onEnd(task: DownloadTask) {
            callback.onEnd(task)
        }
    }
}
