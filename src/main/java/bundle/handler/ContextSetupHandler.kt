package bundle.handler

import android.content.Context
import app.bundle.FileUtils
import app.bundle2.BundleManifestConfig
import bundle.process.BundleChain
import bundle.process.BundleHandler
import download.api.TaskStage
import exception.BundleException
import log.Logger
import java.io.File

/** Sets the version's target directory; a valid bundle already there ends the task (onEnd). */
class ContextSetupHandler(private val context: Context) : BundleHandler() {
    private val tag = "Chain"

    override fun doHandle(chain: BundleChain): Boolean {
        val processContext = chain.processContext
        val downloadTask = chain.downloadTask
        processContext.currentStep = "版本检查"
        downloadTask.stage = TaskStage.VERSION_CHECK
        val config = processContext.bundleConfig ?: run {
            finishWithError(downloadTask, processContext, BundleException("bundleConfig is null"))
            return false
        }
        val targetDir = File(FileUtils.getBundleDir(context, downloadTask.sdkName), config.version)
        processContext.targetPath = targetDir.absolutePath
        if (isValidBundle(targetDir)) {
            Logger.info(tag, "local bundle already valid: ${targetDir.absolutePath}")
            failWithError(downloadTask, processContext, BundleException("local bundle already valid"))
            return false
        }
        return true
    }

    private fun isValidBundle(dir: File): Boolean = try {
        val configFile = File(dir, "config.json")
        if (!configFile.isFile) {
            false
        } else {
            val manifest = BundleManifestConfig.fromJson(configFile.readText())
            val bundleFile = File(dir, manifest.bundleFile)
            bundleFile.isFile && FileUtils.fileMd5(bundleFile).equals(manifest.bundleFileMd5, ignoreCase = true)
        }
    } catch (e: Exception) {
        false
    }
}
