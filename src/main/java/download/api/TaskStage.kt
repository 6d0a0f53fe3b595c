package download.api

// 任务处理阶段
enum class TaskStage {
    /**
     * Starting stage before any work has run; every new DownloadTask begins here.
     */
    NONE,
    CONFIG_FETCH,      // 配置拉取
    VERSION_CHECK,     // 版本检查
    GRAY_CHECK,        // 灰度判断
    TASK_CREATE,       // 任务创建
    DOWNLOAD,          // 文件下载
    EXTRACT,          // 文件解压缩
    MD5_CHECK,        // MD5校验
    COMPLETION        // 任务完成
}
