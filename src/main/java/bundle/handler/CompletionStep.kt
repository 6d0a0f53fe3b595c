/*
 * Final step of the bundle chain: it moves the task to the completion stage and prunes older
 * version folders in the SDK's bundle directory, always sparing the just-installed targetPath. It
 * then deletes the SDK's temp directory and sets the task state to SUCCESS. It reads targetPath
 * and bundleConfig from the shared process context. Any exception becomes a BundleException
 * through finishWithError, and the step returns false.
 */
package bundle.handler

import app.bundle.FileUtils
import app.bundle.VersionPathHelper
import bundle.process.BundleChain
import bundle.process.BundleHandler
import download.api.TaskStage
import download.api.TaskState
import exception.BundleException
import log.Logger
import java.io.File

/**
 * Bundle完成步骤Handler
 *
 */
class CompletionStep : BundleHandler() {
    companion object {
        private const val tag = "Chain"
    }

    override fun doHandle(chain: BundleChain): Boolean {
        Logger.info(tag, "处理流程完成")
        val processContext = chain.processContext
        val downloadTask = chain.downloadTask

        processContext.currentStep = "完成"
        downloadTask.stage = TaskStage.COMPLETION

        try {

            // An absent targetPath becomes empty, which skips pruning but still lets the temp
            // directory be removed and the task succeed.
            val size = processContext.targetPath ?: ""

            if (size.isNotEmpty()) {
                val dir = FileUtils.getBundleDir(chain.context, downloadTask.sdkName)
                if (dir.exists()) {
                    // 按版本号从新到旧排序, 仅保留最新的几个版本目录
                    dir.listFiles()
                        ?.filter { VersionPathHelper.isValidVersionPath(downloadTask.sdkName, it.absolutePath) }
                        ?.sortedWith { file1: File, file2: File ->
                            val version1 = VersionPathHelper.extractVersion(file1.absolutePath)
                            // The arguments are passed in swapped order, so the list comes out in
                            // the reverse of the order compareVersions defines.
                            VersionPathHelper.compareVersions(
                                VersionPathHelper.extractVersion(file2.absolutePath),
                                version1
                            )
                        }
                        ?.forEachIndexed { index, folder ->
                            if (size != folder.absolutePath && index > 2) {
                                // Indices 0 to 2 survive, and the folder equal to targetPath is
                                // never deleted; with five version folders, those at indices 3 and
                                // 4 are removed unless one of them is the target.
                                FileUtils.deleteRecursively(folder)
                            }
                        }

                }
            }

            FileUtils.deleteRecursively(FileUtils.getTempDir(chain.context, downloadTask.sdkName))
            chain.downloadTask.state = TaskState.SUCCESS

            Logger.info(tag, "Bundle处理流程全部完成")
            Logger.info(tag, "SDK: ${processContext.bundleConfig?.sdkName}")
            Logger.info(tag, "版本: ${processContext.bundleConfig?.version}")
            Logger.info(tag, "本地路径: $size")

            return true

        } catch (e: Exception) {
            Logger.error(tag, "完成处理失败: ${e.message}", e)
            finishWithError(downloadTask, processContext, BundleException("完成处理失败: ${e.message}", e))
            return false
        }
    }
}
