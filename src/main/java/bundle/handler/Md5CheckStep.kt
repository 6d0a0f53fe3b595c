/*
 * Verifies the extracted bundle in targetPath by reading config.json there and parsing it as a
 * BundleManifestConfig. It then compares the MD5 of the bundle file that the manifest names with
 * the manifest's expected value. A missing file or a mismatch ends the task through
 * finishWithError and deletes the whole target directory. After a match the downloaded zip is
 * deleted, and onVerifySuccess is posted to the main thread after the earlier onVerifying.
 */
package bundle.handler

import android.os.Handler
import android.os.Looper
import app.bundle.FileUtils
import app.bundle2.BundleManifestConfig
import bundle.process.BundleChain
import bundle.process.BundleHandler
import download.api.DownloadTask
import download.api.TaskStage
import download.api.TaskState
import exception.BundleException
import log.Logger
import java.io.File

/**
 * Bundle MD5校验Handler
 *
 */
class Md5CheckStep : BundleHandler() {
    private val tag = "Chain"
    private val handler = Handler(Looper.getMainLooper())

    override fun doHandle(chain: BundleChain): Boolean {
        Logger.info(tag, "开始MD5校验")
        val processContext = chain.processContext
        val downloadTask = chain.downloadTask
        processContext.currentStep = "MD5校验"
        downloadTask.stage = TaskStage.MD5_CHECK
        val targetPath = processContext.targetPath
        if (targetPath == null) {
            finishWithError(downloadTask, processContext, BundleException("targetPath is null"))
            Logger.warn(tag, "targetPath路径为空")
            return false
        }

        try {
            downloadTask.state = TaskState.VERIFYING

            handler.post {
                notifyVerifying(downloadTask)
            }
            val targetDir = File(targetPath)

            val configFile = File(targetDir, "config.json")
            if (!configFile.exists()) {
                finishWithError(downloadTask, processContext, BundleException("配置文件缺失"))
                Logger.warn(tag, "配置文件缺失")
                deleteTarget(targetDir)
                return false
            }

            val manifestConfig =
                BundleManifestConfig.fromJson(configFile.readText())

            // bundleFile is resolved against targetDir, so the manifest's name is looked up inside
            // the extracted bundle directory.
            val bundleFile = File(targetDir, manifestConfig.bundleFile)
            if (!bundleFile.exists()) {
                finishWithError(downloadTask, processContext, BundleException("Bundle文件不存在"))
                Logger.warn(tag, "Bundle文件不存在")
                deleteTarget(targetDir)
                return false
            }

            // 校验MD5
            val actualMd5 = FileUtils.fileMd5(bundleFile)
            val expectedMd5 = manifestConfig.bundleFileMd5

            // The comparison ignores case, so digests differing only in letter case, such as
            // "AB12" and "ab12", count as equal.
            if (!actualMd5.equals(expectedMd5, ignoreCase = true)) {
                finishWithError(downloadTask, processContext, BundleException("MD5校验失败"))
                Logger.warn(tag, "MD5校验失败")
                deleteTarget(targetDir)
                return false
            }

            val downloadPath = processContext.downloadPath

            // The zip is removed only after a successful check; the result of delete is ignored,
            // and a missing zip is not an error.
            if (downloadPath != null) {
                val zipFile = File(downloadPath)
                if (zipFile.exists()) {
                    zipFile.delete()
                    Logger.info(tag, "已删除ZIP文件: ${zipFile.absolutePath}")
                }
            }

            Logger.info(tag, "MD5校验成功")

            handler.post {
                notifyVerifySuccess(downloadTask)
            }
            return true
        } catch (e: Exception) {
            Logger.error(tag, "MD5校验失败: ${e.message}", e)
            finishWithError(downloadTask, processContext, BundleException("MD5校验失败: ${e.message}", e))
            return false
        }
    }

    private fun notifyVerifying(downloadTask: DownloadTask) {
        downloadTask.callback.onVerifying(downloadTask)
    }

    private fun notifyVerifySuccess(downloadTask: DownloadTask) {
        downloadTask.callback.onVerifySuccess(downloadTask)
    }

    /**
     * Used on each verification failure inside the try; an exception goes to the catch block
     * instead, which leaves the directory in place.
     */
    private fun deleteTarget(targetDir: File) {
        FileUtils.deleteRecursively(targetDir)
    }
}
