/*
 * Decides whether this device may receive the bundle when the config marks it as gray (isGray ==
 * 1), and reports the match result to the task's callback on the main thread. A device on the
 * whitelist is accepted and one on the blacklist is rejected. Otherwise the device is accepted
 * only when the hashed device id falls inside the gray ratio. Configs with any other isGray value
 * pass straight through with no gray report.
 */
package bundle.handler

import android.os.Handler
import android.os.Looper
import app.bundle.MurmurHash
import bundle.process.BundleChain
import bundle.process.BundleHandler
import download.api.DownloadTask
import download.api.TaskStage
import exception.BundleException
import log.Logger

/**
 * 灰度判断Handler
 *
 */
class GrayCheckStep : BundleHandler() {
    private val tag = "ConfigFetch"
    private val handler = Handler(Looper.getMainLooper())

    override fun doHandle(chain: BundleChain): Boolean {
        val processContext = chain.processContext
        val downloadTask = chain.downloadTask
        Logger.info(tag, "开始灰度判断: ${processContext.sdkName}")
        processContext.currentStep = "灰度判断"
        downloadTask.stage = TaskStage.GRAY_CHECK
        // bundleConfig is filled in by ConfigFetchStep; this check sits outside the try, so its
        // failure reports no gray result.
        val bundleConfig =
            processContext.bundleConfig ?: run {
                finishWithError(downloadTask, processContext, BundleException("bundleConfig is null"))
                return false
            }

        try {
            if (bundleConfig.isGray == 1) {
                val deviceId = downloadTask.deviceId

                if (deviceId.isEmpty()) {
                    finishWithError(downloadTask, processContext, BundleException("deviceId is null"))
                    reportResult(downloadTask, false)
                    return false
                }

                if (bundleConfig.whiteList.isNotEmpty()) {
                    // Lists are split on commas and matched exactly without trimming, so a
                    // whitelist of "a, b" does not match device "b"; the whitelist is checked
                    // before the blacklist, so a device in both is accepted.
                    val whiteList = bundleConfig.whiteList.split(",").filter { it == deviceId }
                    if (whiteList.isNotEmpty()) {
                        reportResult(downloadTask, true)
                        return true
                    }
                }

                if (bundleConfig.blackList.isNotEmpty()) {
                    val blackList = bundleConfig.blackList.split(",").filter { it == deviceId }
                    if (blackList.isNotEmpty()) {
                        failWithError(downloadTask, processContext, BundleException("deviceId in black"))
                        reportResult(downloadTask, false)
                        return false
                    }
                }

                if (bundleConfig.grayRatio > 0.0) {
                    // grayRatio is divided by 100 before the rollout check, e.g. 25.0 becomes
                    // 0.25; a ratio of 0 or below skips the check and the device falls to the
                    // no-match path.
                    val ratio = bundleConfig.grayRatio / 100
                    if (MurmurHash.isInRollout(deviceId, ratio)) {
                        Logger.info(tag, "设备ID匹配灰度规则")
                        reportResult(downloadTask, true)
                        return true
                    }
                }

                failWithError(downloadTask, processContext, BundleException("device not match gray rule"))
                Logger.info(tag, "灰度未匹配")
                reportResult(downloadTask, false)
                return false
            }

            return true
        } catch (e: Exception) {
            Logger.error(tag, "灰度判断异常失败: ${e.message}", e)
            finishWithError(downloadTask, processContext, BundleException("灰度判断异常失败: ${e.message}", e))
            return false
        }
    }

    fun reportResult(task: DownloadTask, success: Boolean) {
        handler.post {
            notifyGrayResult(task, success)
        }
    }


    private fun notifyGrayResult(task: DownloadTask, matched: Boolean) {
        task.callback.onGrayStatus(task, matched)
    }
}
