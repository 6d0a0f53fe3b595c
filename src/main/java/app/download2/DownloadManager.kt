/*
 * Runs download tasks with at most three active at once and queues the rest in first-in, first-out
 * order. enqueueTask checks its input, derives a task id from the config URL, and wraps the
 * caller's callback. The wrapper forwards every event, and on success, error, end or cancel it
 * also removes the task from activeTasks and calls startNextTask to fill the freed slot.
 * activeTasks is a concurrent map, while pendingTasks is a plain list guarded by its own monitor,
 * and one shared instance comes from getInstance.
 */
package app.download2

import android.annotation.SuppressLint
import android.content.Context
import app.bundle.FileUtils
import app.bundle.ThreadPool
import exception.BundleException
import log.Logger
import download.api.DownloadCallback
import download.api.DownloadTask
import java.util.concurrent.ConcurrentHashMap

/**
 * 下载任务管理器
 * 队列管理模式，最大并发数为3
 */
class DownloadManager {
    private val TAG = "BundleDownloadManager"
    /**
     * Keyed by task id: entries are added in startTask and removed by the terminal callbacks, and
     * its size is the running count compared against 3.
     */
    private val activeTasks = ConcurrentHashMap<String, DownloadTask>()
    /**
     * A plain list, so every read and write of it happens inside synchronized(pendingTasks).
     */
    private val pendingTasks = mutableListOf<DownloadTask>()

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: DownloadManager? = null

        fun getInstance(): DownloadManager {
            // Double-checked locking: the volatile field is read without the lock, then read again
            // inside it, so concurrent first calls create only one instance.
            return instance ?: synchronized(this) {
                instance ?: DownloadManager().also { instance = it }
            }
        }
    }

    /**
     * 启动下一个等待中的任务（如果还有空间）
     */
    private fun startNextTask() {
        synchronized(pendingTasks) {
            // Starts at most one task per call, taking the oldest from the head of the queue; it
            // is called after a task has left activeTasks.
            if (pendingTasks.isNotEmpty() && activeTasks.size < 3) {
                val nextTask = pendingTasks.removeAt(0)
                Logger.info(TAG, "从队列启动下一个任务: ${nextTask.taskId}")
                startTask(nextTask)
            }
        }
    }
    
    /**
     * 启动任务
     */
    private fun startTask(task: DownloadTask) {
        // Registered before execution so that the size check and the duplicate check in
        // enqueueTask count it at once.
        activeTasks[task.taskId] = task

        Logger.info(TAG, "启动任务: ${task.taskId}, 当前运行任务数: ${activeTasks.size}")

        // start runs on the pool thread, so the wrapped callbacks arrive on whatever thread the
        // task reports from.
        ThreadPool.executor.execute {
            task.start()
        }
    }
    
    /**
     * 取消所有任务
     */
    fun cancelAll() {
        // 清空等待队列
        synchronized(pendingTasks) {
            // The queue is cleared first so that startNextTask, called from each onCancel, finds
            // nothing left to start.
            pendingTasks.clear()
        }
        // 取消所有执行中任务
        activeTasks.values.forEach { it.cancel() }
    }
    
    /**
     * 入队单个任务
     */
    fun enqueueTask(
        context: Context,
        configUrl: String,
        sdkName: String,
        deviceId: String,
        retryCount: Int,
        callback: DownloadCallback
    ) : String? {
        // An empty URL or name is reported through onError with a null task, and no task is
        // created.
        if (configUrl.isEmpty() || sdkName.isEmpty()) {
            Logger.warn(TAG, "参数错误")
            callback.onError(null, BundleException("参数错误"))
            return null
        }
        // The id depends only on configUrl, so a second enqueue of the same URL yields the same id
        // even with a different sdkName.
        val taskId = "task_${FileUtils.md5String(configUrl)}"
        // 检查任务是否已存在
        if (activeTasks[taskId] != null) {
            // Running and queued tasks count as duplicates, and the callback is not invoked here.
            Logger.info(TAG, "任务已存在: $sdkName")
            return null
        }
        Logger.info(TAG, "创建下载任务: $sdkName")
        // 创建任务，使用全局回调包装
        val task = DownloadTask(
            taskId, 
            context, 
            configUrl, 
            sdkName, 
            deviceId, 
            retryCount, 
            object : DownloadCallback() {
                override fun onDownloadStart(task: DownloadTask) {
                    Logger.info(TAG, "任务开始: ${task.taskId}")
                    callback.onDownloadStart(task)
                }
                
                override fun onGrayStatus(task: DownloadTask,gray: Boolean) {
                    super.onGrayStatus(task,gray)
                    callback.onGrayStatus(task, gray)
                }

                override fun onDownloadProgress(task: DownloadTask, progress: Float,currentBytes:Long, totalBytes: Long) {
                    callback.onDownloadProgress(task, progress,currentBytes, totalBytes)
                }
                
                override fun onConfigSuccess(task: DownloadTask, configVersion: String) {
                    callback.onConfigSuccess(task, configVersion)
                }
                
                override fun onDownloadComplete(task: DownloadTask) {
                    Logger.info(TAG, "下载完成: ${task.taskId}")
                    callback.onDownloadComplete(task)
                }
                
                override fun onVerifying(task: DownloadTask) {
                    Logger.info(TAG, "开始校验: ${task.taskId}")
                    callback.onVerifying(task)
                }

                override fun onVerifySuccess(task: DownloadTask) {
                    super.onVerifySuccess(task)
                    callback.onVerifySuccess(task)
                }
                
                override fun onExtractProgress(task: DownloadTask, progress: Float) {
                    callback.onExtractProgress(task, progress)
                }
                
                override fun onSuccess(task: DownloadTask, localPath: String) {
                    Logger.info(TAG, "任务成功完成: ${task.taskId}")
                    activeTasks.remove(task.taskId)
                    callback.onSuccess(task, localPath)
                    // The slot is freed before startNextTask runs; for example, with three active
                    // and two pending, one success drops the count to two and the head of the
                    // queue starts.
                    startNextTask()
                }
                
                override fun onError(task: DownloadTask?, throwable: Throwable?) {
                    Logger.error(TAG, "任务失败: ${task?.taskId}", throwable)
                    activeTasks.remove(task?.taskId)
                    callback.onError(task, throwable)
                    startNextTask()
                }
                
                override fun onRetry(task: DownloadTask, retryCount: Int) {
                    callback.onRetry(task, retryCount)
                }

                override fun onEnd(task: DownloadTask) {
                    activeTasks.remove(task.taskId)
                    callback.onEnd(task)
                    startNextTask()
                }

                override fun onCancel(task: DownloadTask) {
                    activeTasks.remove(task.taskId)
                    callback.onCancel(task)
                    startNextTask()
                }
            }
        )
        // 根据当前活动任务数选择直接执行或入队等待
        synchronized(pendingTasks) {
            // This check runs again under the lock, and it also covers queued tasks and any task
            // with the same id started by another thread since the first check; a duplicate
            // returns null without calling the callback.
            if (activeTasks[taskId] != null || pendingTasks.any { it.taskId == taskId }) {
                Logger.info(TAG, "任务已存在: $sdkName")
                return null
            }
            // With two running the task starts immediately; with three it waits in the queue.
            if (activeTasks.size < 3) {
                startTask(task)
            } else {
                Logger.info(TAG, "达到并发限制，任务加入队列: $taskId")
                pendingTasks.add(task)
            }
        }
        // The same id is returned whether the task started or was queued.
        return taskId
    }
}
