/*
 * Turns each save message into a database insert through DatabaseAdapter, on the looper passed in.
 * Codes 4 and 5 also request a flush, immediate or batched, but only when the insert succeeds;
 * SAVE_EVENT only saves. A failed insert is reported as an SDK error and the event is sent to
 * enqueueDiskFailEvent. Unexpected exceptions are reported, but the event is not re-queued. With a
 * null callback, every report and hand-off is skipped.
 */
package com.fenrevel.onedata.android.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.error.ODErrorTips;
import com.fenrevel.onedata.android.utils.ODLog;

/**
 * 在独立线程中处理所有数据库操作，避免阻塞其他消息的处理。
 */
public class SaveMessageHandler extends Handler {

    private final DatabaseAdapter mDbAdapter;
    private final IDataHandleCallback mCallback;

    SaveMessageHandler(Looper looper, DatabaseAdapter dbAdapter, IDataHandleCallback callback) {
        super(looper);
        mDbAdapter = dbAdapter;
        mCallback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // Catching Throwable keeps an error from escaping handleMessage and ending the looper
        // thread; the message is only logged.
        try {
            dispatchSaveMessage(msg);
        } catch (Throwable e) {
            ODLog.w("[OneData]", "SaveHandler handleMessage 异常(what=" + msg.what + "): " + e);
        }
    }

    private void dispatchSaveMessage(Message msg) {
        switch (msg.what) {
            case HandlerEventType.SAVE_EVENT:
                handleSaveEvent(msg);
                break;
            case HandlerEventType.SAVE_AND_SCHEDULE_IMMEDIATE_ASYNC:
                handleSaveAndScheduleAsync(msg, true);
                break;
            case HandlerEventType.SAVE_AND_SCHEDULE_BATCH_ASYNC:
                handleSaveAndScheduleAsync(msg, false);
                break;
            default:
                ODLog.w("[OneData]", "SaveHandler 未知消息类型: " + msg.what);
                break;
        }
    }

    /**
     * 保存事件后通知发送线程刷新发送窗口。
     */
    private void handleSaveAndScheduleAsync(Message msg, boolean immediate) {
        DataDescription data = null;
        try {
            data = (DataDescription) msg.obj;
            if (data == null) {
                return;
            }

            // OVERFLOW_THEN_SUCCESS also counts as saved. On EXCEPTION or INSERT_FAILED no flush
            // is requested, because the event went to the in-memory fallback instead.
            if (saveToDatabase(data)) {
                if (mCallback != null) {
                    mCallback.scheduleFlushAsync(immediate);
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "handleSaveAndScheduleAsync 异常：" + e.getMessage());
            // data is still null if the cast failed, so the report then shows the event as "null".
            reportUnexpectedSaveException(data, e);
        }
    }

    private void handleSaveEvent(Message msg) {
        DataDescription data = null;
        try {
            data = (DataDescription) msg.obj;
            if (data == null) {
                return;
            }
            saveToDatabase(data);
        } catch (Exception e) {
            ODLog.w("[OneData]", "handleSaveEvent 异常：" + e.getMessage());
            reportUnexpectedSaveException(data, e);
        }
    }

    private void reportUnexpectedSaveException(DataDescription data, Exception e) {
        if (mCallback == null) {
            return;
        }

        String eventName = data != null ? data.getEventName() : "null";
        String message = "db_save_unexpected:event=" + eventName
                + ",type=" + e.getClass().getSimpleName()
                + ",message=" + e.getMessage();
        mCallback.trackSDKError(ODErrorTips.ErrorCode.OD_CLIENT_UNEXPECTED_ERROR, message,
                "db_save_unexpected");
    }

    private boolean saveToDatabase(DataDescription data) {
        // The combine id is read on every save, so a change applies from the next event.
        String combineId = ODConfigPrivate.getInstance().getCombineId();
        DatabaseAdapter.AddEventResult result = mDbAdapter.addEvent(data, combineId);
        switch (result) {
            case SUCCESS:
            case OVERFLOW_THEN_SUCCESS:
                ODLog.d("[OneData]", "保存数据成功");
                //数据库溢出时上报错误事件
                if (result == DatabaseAdapter.AddEventResult.OVERFLOW_THEN_SUCCESS) {
                    if (mCallback != null) {
                        String message = "db_overflow:limit=" + ODConfigPrivate.getInstance().getMinimumDatabaseLimit();
                        mCallback.trackSDKError(ODErrorTips.ErrorCode.OD_CLIENT_DB_OVERFLOW, message, "db_overflow");
                    }
                }
                return true;
            case EXCEPTION:
                ODLog.w("[OneData]", "保存数据异常");
                handleDatabaseSaveFailure(data,
                        "sqlite_exception:event=" + data.getEventName()
                                + ",error=" + mDbAdapter.getLastAddEventError(),
                        "db_insert_exception");
                return false;
            case INSERT_FAILED:
                ODLog.w("[OneData]", "保存数据失败: insert 返回 -1");
                handleDatabaseSaveFailure(data, "insert_failed:event=" + data.getEventName(), "db_insert_fail");
                return false;
        }
        // Reached only for a result constant that the cases above do not list.
        return false;
    }

    private void handleDatabaseSaveFailure(DataDescription data, String message, String tag) {
        if (mCallback == null) {
            return;
        }

        // The error is tracked before the event is handed to the fallback buffer.
        mCallback.trackSDKError(ODErrorTips.ErrorCode.OD_CLIENT_DB_INSERT_FAIL, message, tag);
        // 数据库写入失败的事件转入内存兜底缓存，避免直接丢失。
        mCallback.enqueueDiskFailEvent(data);
    }
}
