/*
 * Base class for each processing step. proceed() stops the chain on cancellation; otherwise it
 * registers the step with the chain, runs doHandle(), and goes on to the next step only when that
 * returns true. The two error helpers differ only in the state they set: FAILED lets BundleChain
 * retry, and END does not.
 */
package bundle.process

import exception.BundleException
import download.api.DownloadTask
import download.api.TaskState

/**
 * Bundle流程处理基类
 * 使用责任链模式处理各步骤
 */
abstract class BundleHandler {
    // 下一个处理器
    private var nextHandler: BundleHandler? = null
    
    // 执行处理
   protected abstract fun doHandle(chain: BundleChain): Boolean


    // 流程继续处理
   fun proceed(chain: BundleChain): Boolean {
       return when {
           chain.downloadTask.isCancelled -> {
               // A cancelled task is marked FAILED, but BundleChain checks isCancelled before
               // retrying, so it reports cancellation rather than retrying.
               finishWithError(chain.downloadTask, chain.processContext, BundleException("cancel"))
               false
           }
           else -> {
               chain.setCurrentHandler(this)
               val result = doHandle(chain)
               if (result) {
                   // Returns the result of the rest of the chain; the last step returns its own
                   // true.
                   nextHandler?.proceed(chain) ?: true
               } else {
                   false
               }
           }
       }
   }

    // 设置下一个处理器
    fun linkNext(handler: BundleHandler): BundleHandler {
        nextHandler = handler
        return handler
    }

   /**
    * Sets FAILED, which BundleChain treats as retryable.
    */
   fun finishWithError(downloadTask: DownloadTask,processContext: BundleProcessContext,error: BundleException) {
        downloadTask.state = TaskState.FAILED
        processContext.error = error
    }

    /**
     * Sets END, which ends processing with no retry.
     */
    fun failWithError(downloadTask: DownloadTask,processContext: BundleProcessContext,error: BundleException){
        downloadTask.state = TaskState.END
        processContext.error = error
    }
    // 资源释放
    fun release() {}
}
