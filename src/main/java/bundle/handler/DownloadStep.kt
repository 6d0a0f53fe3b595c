/*
 * Downloads the prepared downloadData with FileDownloader, moving the task state from DOWNLOADING
 * to DOWNLOAD_COMPLETED. Start, throttled progress and completion are relayed to the task's
 * callback on the main thread. The downloader gets a cancel check that reads the task's
 * isCancelled flag. A false result ends the task with either a cancel error or a failure error,
 * and a missing downloadData or any exception also goes through finishWithError.
 */
package bundle.handler

import android.os.Handler
import android.os.Looper
import app.download2.FileDownloader
import bundle.process.BundleChain
import bundle.process.BundleHandler
import download.api.DownloadTask
import download.api.TaskStage
import download.api.TaskState
import exception.BundleException
import log.Logger

/**
 * Bundle下载步骤Handler
 *
 */
class DownloadStep : BundleHandler() {
    private val tag = "Download"
    private val downloader = FileDownloader()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Time of the last posted progress update; it lives on the instance, so it carries over
     * between runs of this step.
     */
    private var lastProgressTime = 0L
    private val throttleInterval = 200L

    override fun doHandle(chain: BundleChain): Boolean {
        val processContext = chain.processContext
        val downloadTask = chain.downloadTask
        Logger.info(tag, "开始下载文件")
        processContext.currentStep = "下载文件"
        downloadTask.stage = TaskStage.DOWNLOAD

        try {
            val downloadData = processContext.downloadData
            if (downloadData == null) {
                finishWithError(downloadTask, processContext, BundleException("downloadData is null"))
                return false
            }

            // 状态回调
            downloadTask.state = TaskState.DOWNLOADING

            handler.post {
                notifyDownloadStart(downloadTask)
            }

            val result = downloader.download(
                downloadData,
                onProgress = { progress, downloaded, total ->
                    if (System.currentTimeMillis() - lastProgressTime > throttleInterval || progress == 1.0f) {
                        // Updates closer than throttleInterval to the last posted one are dropped
                        // unless progress is exactly 1.0f, which is always posted; with calls at
                        // 0, 150 and 250 ms, only 0 and 250 reach the callback.
                        lastProgressTime = System.currentTimeMillis()
                        handler.post {
                            notifyProgress(downloadTask, progress, downloaded, total)
                        }
                    }
                },
                cancelled = { downloadTask.isCancelled }
            )
            // The error is chosen after download returns, so a cancel seen at that point reports
            // 取消下载 instead of a plain download failure.
            if (!result) {
                finishWithError(
                    downloadTask,
                    processContext,
                    if (downloadTask.isCancelled) BundleException("取消下载") else BundleException("文件下载失败")
                )
                Logger.warn(tag, "文件下载失败 cancel: ${downloadTask.isCancelled}")
                return false
            }

            // 状态回调
            downloadTask.state = TaskState.DOWNLOAD_COMPLETED

            handler.post {
                notifyDownloadComplete(downloadTask)
            }

            Logger.info(tag, "文件下载成功")
            return true

        } catch (e: Exception) {
            Logger.error(tag, "文件下载失败: ${e.message}", e)
            finishWithError(downloadTask, processContext, BundleException("文件下载失败: ${e.message}", e))
            return false
        }
    }

    private fun notifyDownloadStart(downloadTask: DownloadTask) {
        downloadTask.callback.onDownloadStart(downloadTask)
    }

    private fun notifyProgress(downloadTask: DownloadTask, progress: Float, downloaded: Long, total: Long) {
        downloadTask.callback.onDownloadProgress(
            downloadTask,
            progress,
            downloaded,
            total
        )
    }

    private fun notifyDownloadComplete(downloadTask: DownloadTask) {
        downloadTask.callback.onDownloadComplete(downloadTask)
    }
}
