/*
 * Owns a dedicated HandlerThread and posts save requests to a SaveMessageHandler bound to its
 * looper, so database writes run off the caller's thread. Each method only wraps the event in a
 * Message with its code. Messages are then handled one at a time, in posting order.
 */
package com.fenrevel.onedata.android.data;

import android.os.HandlerThread;
import android.os.Message;

public class SaveMessageWorker {

    /**
     * 数据保存线程的 Handler。负责消费队列，并调用数据库保存数据。
     */
    private final SaveMessageHandler mSaveMsgHandler;

    SaveMessageWorker(DatabaseAdapter dbAdapter, IDataHandleCallback callback) {
        HandlerThread saveWorker = new HandlerThread("oneData.sdk.saveMessageWorker", 1);
        // The thread must be started before getLooper(), which waits until the thread's looper
        // exists.
        saveWorker.start();
        mSaveMsgHandler = new SaveMessageHandler(saveWorker.getLooper(), dbAdapter, callback);
    }

    /**
     * 保存数据并触发延迟上报（非立即事件）
     */
    void saveAndScheduleBatchFlushAsync(DataDescription data) {
        Message msg = Message.obtain();
        msg.what = HandlerEventType.SAVE_AND_SCHEDULE_BATCH_ASYNC;
        msg.obj = data;
        if (mSaveMsgHandler != null) {
            mSaveMsgHandler.sendMessage(msg);
        }
    }

    /**
     * 保存数据并触发立即上报
     */
    void saveAndScheduleImmediateFlushAsync(DataDescription data) {
        Message msg = Message.obtain();
        msg.what = HandlerEventType.SAVE_AND_SCHEDULE_IMMEDIATE_ASYNC;
        msg.obj = data;
        if (mSaveMsgHandler != null) {
            mSaveMsgHandler.sendMessage(msg);
        }
    }

    /**
     * SAVE_EVENT saves the event without requesting any flush afterward.
     */
    void saveEventsData(DataDescription data) {
        Message msg = Message.obtain();
        msg.what = HandlerEventType.SAVE_EVENT;
        msg.obj = data;
        if (mSaveMsgHandler != null) {
            mSaveMsgHandler.sendMessage(msg);
        }
    }
}
