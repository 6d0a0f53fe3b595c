/*
 * Holds one download job's identity, state and cancel flag, and hands the actual work to a
 * BundleChain built with this task and maxRetry. start runs the chain only from PENDING. cancel
 * sets the atomic flag, marks the task FAILED and stops the chain's current step. state and stage
 * are public vars, so code outside this class can change them.
 */
package download.api

import android.content.Context
import bundle.process.BundleChain
import java.util.concurrent.atomic.AtomicBoolean
import log.Logger

/**
 * 下载任务类
 * 封装下载任务的所有信息和工作流程
 */
class DownloadTask(
    val taskId: String,
    private val context: Context,
    val configUrl: String,
    val sdkName: String,
    val deviceId: String,
    private val maxRetry: Int,
    val callback: DownloadCallback
) {
    private val TAG = "DownloadTask"

    // 任务状态
    var state: TaskState = TaskState.PENDING

    var stage: TaskStage = TaskStage.NONE
    // 取消标志
    private val cancelFlag = AtomicBoolean(false)

    // 工作流程处理器
    private val worker = BundleChain(context, this,maxRetry)

    /**
     * 获取取消标志
     */
    val isCancelled: Boolean
        get() = cancelFlag.get()

    /**
     * 取消下载任务
     * @return 是否成功取消
     */
    fun cancel(): Boolean {
        // Only a call that finds the flag clear cancels; later calls log and return false.
        return if(!isCancelled) {
            // 设置取消标志
            cancelFlag.set(true)
            state = TaskState.FAILED
            //取消工作流
            worker.cancelCurrent();
            Logger.log(TAG, "取消下载任务: $taskId")
            true
        }else {
            Logger.log(TAG,"任务无法取消，当前状态: $state")
            false
        }
    }

    /**
     * 开始执行下载任务
     */
    fun start() {
        // A cancelled task is FAILED, so it can never be restarted.
        if (state != TaskState.PENDING) {
            Logger.log(TAG, "任务已经开始或完成，无法重新开始: $taskId")
            return
        }

        Logger.log(TAG, "开始执行下载任务: $taskId")
        Logger.log(TAG, "SDK: $sdkName")

        // 重置取消标志
        cancelFlag.set(false)
        // 启动下载流程
        worker.process()
    }

    override fun toString(): String {
        return "DownloadTask(id='$taskId', sdkName='$sdkName', status=$state)"
    }
}
