/*
 * Callbacks the save path uses to report SDK errors and logs, to request a flush after a
 * successful save, and to pass events it could not save to the in-memory fallback.
 */
package com.fenrevel.onedata.android.data;

import com.fenrevel.onedata.android.error.ODErrorTips;

/**
 * 数据处理回调：上报 SDK 错误与日志、调度上报、写入内存兜底缓存。
 */
public interface IDataHandleCallback {

    void trackSDKError(ODErrorTips.ErrorCode errorCode, String message, String tag);

    void trackSDKLog(String tag, String message);

    void scheduleFlushAsync(boolean immediate);

    void enqueueDiskFailEvent(DataDescription data);
}
