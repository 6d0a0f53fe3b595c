/*
 * Unzips the downloaded zip from downloadPath into extractedPath, then moves or copies the
 * extracted directory into the parent directory of targetPath. A missing path, a missing zip, a
 * failed unzip or a targetPath without a parent ends the task through finishWithError and returns
 * false. Extraction progress is throttled and posted to the task's callback on the main thread,
 * and the task state is set to EXTRACTING before unzipping.
 */
package bundle.handler

import android.os.Handler
import android.os.Looper
import app.bundle.FileUtils
import app.bundle.ZipUtils
import bundle.process.BundleChain
import bundle.process.BundleHandler
import download.api.DownloadTask
import download.api.TaskStage
import download.api.TaskState
import exception.BundleException
import log.Logger

/**
 * Bundle解压步骤Handler
 *
 */
class ExtractStep : BundleHandler() {
    private val tag = "Chain"
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept on the instance across runs; progress is posted at most once per 50 ms, plus any update
     * at exactly 1.0f.
     */
    private var lastProgressTime = 0L
    private val throttleInterval = 50L

    override fun doHandle(chain: BundleChain): Boolean {
        val processContext = chain.processContext
        val downloadTask = chain.downloadTask
        Logger.info(tag, "开始解压文件")
        processContext.currentStep = "解压文件"
        downloadTask.stage = TaskStage.EXTRACT

        try {
            val downloadPath = processContext.downloadPath
            if (downloadPath == null) {
                finishWithError(downloadTask, processContext, BundleException("下载路径为空"))
                Logger.warn(tag, "下载路径为空")
                return false
            }

            val zipFile = java.io.File(downloadPath)
            if (!zipFile.exists()) {
                finishWithError(downloadTask, processContext, BundleException("下载的ZIP文件不存在: $downloadPath"))
                Logger.warn(tag, "下载的ZIP文件不存在: $downloadPath")
                return false
            }

            val extractedPath = processContext.extractedPath
            if (extractedPath == null) {
                finishWithError(downloadTask, processContext, BundleException("解压路径为空"))
                Logger.warn(tag, "解压路径为空")
                return false
            }

            val extractDir = java.io.File(extractedPath)
            // Clearing an existing extract directory first keeps files from an earlier extraction
            // from mixing with the new ones.
            if (extractDir.exists()) {
                FileUtils.deleteRecursively(extractDir)
            }

            downloadTask.state = TaskState.EXTRACTING
            val unzip = ZipUtils.unzip(
                zipFile,
                extractDir,
                progressCallback = { progress ->
                    if (System.currentTimeMillis() - lastProgressTime > throttleInterval || progress == 1.0f) {
                        // If the last post was at 0 ms, callbacks at 30 and 60 ms yield only the
                        // 60 ms one, since 30 is not above the 50 ms interval.
                        lastProgressTime = System.currentTimeMillis()
                        handler.post {
                            notifyProgress(downloadTask, progress)
                        }
                    }
                })

            if (!unzip) {
                finishWithError(downloadTask, processContext, BundleException("文件解压失败"))
                Logger.warn(tag, "文件解压失败")
                return false
            }

            val targetPath = processContext.targetPath
            if (targetPath == null) {
                finishWithError(downloadTask, processContext, BundleException("目标路径为空"))
                Logger.warn(tag, "目标路径为空")
                return false
            }

            // Only the parent of targetPath is used here; it is created if absent and receives the
            // extracted directory.
            val parentFile = java.io.File(targetPath).parentFile
            if (null == parentFile) {
                finishWithError(downloadTask, processContext, BundleException("文件解压失败"))
                return false
            }

            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }

            // The zip file is left in place here; Md5CheckStep deletes it only after verification
            // passes.
            FileUtils.moveOrCopy(extractDir, parentFile)

            Logger.info(tag, "文件解压成功: ${extractDir.absolutePath}")
            return true

        } catch (e: Exception) {
            Logger.error(tag, "文件解压失败: ${e.message}", e)
            finishWithError(downloadTask, processContext, BundleException("文件解压失败: ${e.message}", e))
            return false
        }
    }

    private fun notifyProgress(downloadTask: DownloadTask, progress: Float) {
        downloadTask.callback.onExtractProgress(downloadTask, progress)
    }


}
