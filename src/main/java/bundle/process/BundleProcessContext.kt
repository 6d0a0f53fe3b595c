/*
 * Mutable state shared by every step during one attempt. configUrl and sdkName come from the task
 * and stay fixed, while the steps fill in the other fields as they run.
 */
package bundle.process

import app.bundle2.BundleDownloadConfig
import app.bundle2.DownloadData

/**
 * Bundle处理流程的上下文
 * 包含处理过程中需要的所有信息和状态
 */
data class BundleProcessContext(
    val configUrl: String,
    val sdkName: String,
    var bundleConfig: BundleDownloadConfig? = null,
    var downloadData: DownloadData? = null,
    var downloadUrl: String? = null,
    var downloadPath: String? = null,
    var tempDownloadPath: String? = null,
    var extractedPath: String? = null,
    var targetPath: String? = null,
    var currentStep: String = "",  // 当前执行步骤
    var error: Throwable? = null
) {
    /**
     * Resets everything except the two vals, so the same object can be reused for each retry.
     */
    fun reset() {
        bundleConfig = null
        downloadData = null
        downloadUrl = null
        downloadPath = null
        tempDownloadPath = null
        extractedPath = null
        targetPath = null
        currentStep = ""
        error = null
    }
}
