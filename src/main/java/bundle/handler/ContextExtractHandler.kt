package bundle.handler

import android.content.Context
import app.bundle.FileUtils
import app.bundle2.DownloadData
import bundle.process.BundleChain
import bundle.process.BundleHandler
import download.api.TaskStage
import exception.BundleException
import java.io.File

/** Lays out the zip, its partial download and the extract directory in the sdk's temp dir. */
class ContextExtractHandler(private val context: Context) : BundleHandler() {
    override fun doHandle(chain: BundleChain): Boolean {
        val processContext = chain.processContext
        val downloadTask = chain.downloadTask
        processContext.currentStep = "创建任务"
        downloadTask.stage = TaskStage.TASK_CREATE
        val version = processContext.bundleConfig?.version
        val url = processContext.downloadUrl
        if (version == null || url == null) {
            finishWithError(downloadTask, processContext, BundleException("downloadUrl is null"))
            return false
        }
        val tempDir = FileUtils.getTempDir(context, downloadTask.sdkName)
        val downloadPath = File(tempDir, "$version.zip").absolutePath
        processContext.downloadPath = downloadPath
        processContext.tempDownloadPath = "$downloadPath.tmp"
        processContext.extractedPath = File(tempDir, version).absolutePath
        processContext.downloadData = DownloadData(url, downloadPath, "$downloadPath.tmp")
        return true
    }
}
