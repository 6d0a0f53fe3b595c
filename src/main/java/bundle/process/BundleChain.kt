/*
 * Runs one bundle task through a fixed chain of steps that all share a single
 * BundleProcessContext, and reports the outcome to the task's callback. process() resets the
 * context, builds a fresh chain, and runs it from the head. While the task ends in FAILED and is
 * not cancelled, it retries recursively up to maxRetries. It then posts one final callback to the
 * main looper, chosen from the task state. Each step records itself through setCurrentHandler, so
 * cancelCurrent() acts on whichever step ran last.
 */
package bundle.process

import android.content.Context
import android.os.Handler
import android.os.Looper
import exception.BundleException
import bundle.handler.CompletionStep
import bundle.handler.ConfigFetchStep
import bundle.handler.ContextExtractHandler
import bundle.handler.ContextSetupHandler
import bundle.handler.DownloadStep
import bundle.handler.ExtractStep
import bundle.handler.GrayCheckStep
import bundle.handler.Md5CheckStep
import log.Logger
import download.api.DownloadTask
import download.api.TaskState

/**
 * Bundle处理流程链
 * 负责管理Bundle处理流程的执行
 * 
 * @param context Android上下文
 * @param downloadTask 下载任务对象
 * @param maxRetries 最大重试次数
 */
class BundleChain(
    val context: Context,
    val downloadTask: DownloadTask,
    private val maxRetries: Int
) {
    // 处理上下文
    val processContext = BundleProcessContext(
        configUrl = downloadTask.configUrl,
        sdkName = downloadTask.sdkName
    )
    
    // 当前任务处理器
    private var currentHandler: BundleHandler? = null
    
    // 重试计数
    private var retryCount = 0
    
    // 主线程Handler
    private val mainHandler = Handler(Looper.getMainLooper())
    
    private val tag = "Chain"
    
    // 构建处理链，返回链头
    private fun buildChain(): BundleHandler {
        // 从第一个处理器开始创建链
        val configFetchStep = ConfigFetchStep()
        // linkNext returns the handler it was given, so each call appends to the tail; the head
        // must be kept in its own variable so it can be returned.
        configFetchStep
            .linkNext(ContextSetupHandler(context))
            .linkNext(GrayCheckStep())
            .linkNext(ContextExtractHandler(context))
            .linkNext(DownloadStep())
            .linkNext(ExtractStep())
            .linkNext(Md5CheckStep())
            .linkNext(CompletionStep())
        
        return configFetchStep
    }
    //任务成功
    private fun BundleChain.notifySuccess()=downloadTask.apply {
        // A null targetPath is reported as an empty string.
        callback.onSuccess(this,processContext.targetPath?:"")
    }

    //任务取消
    private fun BundleChain.notifyCancel()=downloadTask.apply { callback.onCancel(this) }

    //任务结束
    private fun BundleChain.notifyEnd()=downloadTask.apply { callback.onEnd(this) }

    //任务失败
    private fun BundleChain.notifyError() =
        downloadTask.apply {
            // When no step recorded an error, a generic BundleException is reported instead.
            callback.onError(this,processContext.error?:BundleException("Bundle处理失败"))
        }

    // 取消当前任务
    fun cancelCurrent() {
        // Does nothing before the first step has registered itself.
        currentHandler?.release()
    }
    
    // 处理Bundle
    fun process() {
        Logger.info(tag, "开始Bundle处理流程 SDK: ${processContext.sdkName}")
        
        try {
            // Clears the results of any previous attempt, so a retry starts from an empty context.
            processContext.reset()
            
            // 构建并执行处理链
            val chain=buildChain()
            // False when any step returns false or cancellation is seen; true only when every step
            // returns true.
            val success = chain.proceed(this)
            
            // 处理重试逻辑
            if (!success && retryCount < maxRetries && 
                !downloadTask.isCancelled && downloadTask.state == TaskState.FAILED) {
                // Only FAILED is retried; END ends the task without a retry. retryCount is never
                // reset, so with maxRetries = 2 there are at most 3 runs in total on this object.
                retryCount++
                Logger.info(tag,"重试 $retryCount")
                downloadTask.callback.onRetry(downloadTask, retryCount)
                // The nested call posts its own final callback, so returning here prevents a
                // second notification.
                process() // 递归重试
                return
            }

            // 处理最终状态
            when {
                // The order of branches matters: SUCCESS wins over cancellation, and cancellation
                // wins over END.
                downloadTask.state ==TaskState.SUCCESS -> {
                    // Callbacks run on the main thread, whatever thread process() was called on.
                    mainHandler.post { notifySuccess() }
                    Logger.info(tag,"Bundle处理流程成功完成")
                }
                downloadTask.isCancelled -> {
                    mainHandler.post { notifyCancel() }
                    Logger.info(tag,"Bundle处理流程取消")
                }

                downloadTask.state ==TaskState.END -> {
                    mainHandler.post { notifyEnd() }
                    Logger.info(tag,"Bundle处理流程结束")
                }

                else -> {
                    mainHandler.post { notifyError() }
                    Logger.warn(tag,"Bundle处理流程失败: ${downloadTask.taskId}")
                    Logger.warn(tag,"失败原因: ${processContext.error?.message ?: "未知错误"}")
                    Logger.warn(tag,"失败步骤: ${processContext.currentStep}")
                }
            }
        } catch (e: Exception) {
            // An exception is logged and reported as an error.
            Logger.error(tag,"Bundle处理流程异常: ${downloadTask.taskId}",e)
            // The caught exception is not stored in processContext.error, so the callback gets any
            // earlier error or the default one. No retry is attempted after an exception.
            mainHandler.post { notifyError() }
        }
    }
    
    // 设置当前处理器
    fun setCurrentHandler(handler: BundleHandler?) {
        currentHandler = handler
    }
}
