package download.api

/**
 * 下载回调类
 * 包含下载过程中的各个阶段回调方法
 */
abstract class DownloadCallback {
    /**
     * 配置获取成功回调
     * @param task 下载任务
     * @param configVersion 配置版本
     */
    open fun onConfigSuccess(task: DownloadTask, configVersion: String) {}

    /**
     * 灰度状态获取回调
     * @param task 下载任务
     * @param isGray 是否命中灰度
     */
    open fun onGrayStatus(task: DownloadTask, isGray: Boolean) {}

    /**
     * 下载开始回调
     * @param task 下载任务
     */
    open fun onDownloadStart(task: DownloadTask) {}

    /**
     * 下载进度回调
     * @param task 下载任务
     * @param progress 下载进度
     * @param downloadedBytes 已下载字节数
     * @param totalBytes 总字节数
     */
    open fun onDownloadProgress(
        task: DownloadTask,
        progress: Float,
        downloadedBytes: Long,
        totalBytes: Long
    ) {}

    /**
     * 下载完成回调
     * @param task 下载任务
     */
    open fun onDownloadComplete(task: DownloadTask) {}

    /**
     * MD5校验中回调
     * @param task 下载任务
     */
    open fun onVerifying(task: DownloadTask) {}

    /**
     * MD5校验成功回调
     * @param task 下载任务
     */
    open fun onVerifySuccess(task: DownloadTask) {}

    /**
     * 重试回调
     * @param task 下载任务
     * @param retryCount 当前重试次数
     */
    open fun onRetry(task: DownloadTask, retryCount: Int) {}

    /**
     * 解压进度回调
     * @param task 下载任务
     * @param progress 解压进度
     */
    open fun onExtractProgress(task: DownloadTask, progress: Float) {}

    /**
     * 任务成功回调
     * @param task 下载任务
     * @param filePath 下载文件路径
     */
    abstract fun onSuccess(task: DownloadTask, filePath: String)

    /**
     * 任务失败回调
     * @param task 下载任务（可能为null）
     * @param error 错误信息
     */
    abstract fun onError(task: DownloadTask?, error: Throwable?)

    /**
     * 任务取消回调
     * @param task 下载任务
     */
    abstract fun onCancel(task: DownloadTask)

    /**
     * 任务结束回调
     * @param task 下载任务
     */
    abstract fun onEnd(task: DownloadTask)
}
