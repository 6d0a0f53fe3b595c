/*
 * Loads the bundle configuration from the context's configUrl and checks it with isValid. A valid
 * config and its zip path are stored in the shared process context, where later steps such as the
 * gray check read them. Success is reported to the task's callback on the main thread. An invalid
 * config or any exception ends the task through finishWithError and returns false.
 */
package bundle.handler

import config.ConfigLoader
import android.os.Handler
import android.os.Looper
import app.bundle2.BundleDownloadConfig
import bundle.process.BundleChain
import bundle.process.BundleHandler
import download.api.DownloadTask
import download.api.TaskStage
import exception.BundleException
import log.Logger

/**
 * 配置获取Handler
 *
 */
class ConfigFetchStep : BundleHandler() {
    private val tag = "ConfigFetch"
    private val handler = Handler(Looper.getMainLooper())

    override fun doHandle(chain: BundleChain): Boolean {
        val downloadTask = chain.downloadTask
        val processContext = chain.processContext

        Logger.info(tag, "开始获取配置: ${processContext.sdkName}")
        processContext.currentStep = "获取配置"
        downloadTask.stage = TaskStage.CONFIG_FETCH

        try {
            val bundleConfig = ConfigLoader.load(processContext.configUrl)
            if (!bundleConfig.isValid()) {
                Logger.warn(tag, "bundleConfig invalid")
                finishWithError(downloadTask, processContext, BundleException("bundleConfig invalid"))
                return false
            }

            processContext.bundleConfig = bundleConfig
            processContext.downloadUrl = bundleConfig.getZipPath()

            Logger.info(tag, "配置获取成功: ${bundleConfig.version}")

            // Posted to the main looper, so onConfigSuccess runs on the main thread after doHandle
            // has already returned and the chain may have moved on.
            handler.post {
                notifyConfigReady(downloadTask, bundleConfig)
            }
            return true
        } catch (e: Exception) {
            Logger.error(tag, "配置获取失败: ${e.message}", e)
            finishWithError(downloadTask, processContext, BundleException("配置获取失败: ${e.message}", e))
            return false
        }
    }


    private fun notifyConfigReady(downloadTask: DownloadTask, bundleConfig: BundleDownloadConfig) {
        downloadTask.callback.onConfigSuccess(downloadTask, bundleConfig.version)
    }
}
