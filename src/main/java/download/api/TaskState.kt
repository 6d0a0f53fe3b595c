package download.api

/**
 * 任务状态枚举
 * 描述下载任务的整体生命周期状态
 */
enum class TaskState {
    PENDING,      // 等待开始
    DOWNLOADING,  // 文件下载中
    DOWNLOAD_COMPLETED, // 下载完成
    EXTRACTING,   // 解压缩中
    VERIFYING,    // 校验中
    SUCCESS,      // 成功
    /**
     * Also set by DownloadTask.cancel, so it covers cancellation as well as errors.
     */
    FAILED,       // 任务失败（错误态）
    END,         // 结束
}
