/*
 * Starts a dedicated HandlerThread and exposes package methods that wrap each send request as a
 * message for SendMessageHandler, so every send step runs in order on that one thread. Several
 * methods skip posting when a message with the same code is already waiting, which keeps repeated
 * triggers from piling up.
 */
package com.fenrevel.onedata.android.data;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenrevel.onedata.android.utils.ODCallback;

/**
 * 发送端调度器。
 * <p>
 * 将发送相关请求转为消息，交给独立 HandlerThread 上的 SendMessageHandler 执行：
 * <ul>
 *   <li>扒取调度：SCHEDULE_FLUSH_IMMEDIATE / SCHEDULE_FLUSH_BATCH</li>
 *   <li>网络恢复：FLUSH_IMMEDIATE_NETWORK_RECOVERED</li>
 *   <li>统一补发：FLUSH_ALL_ASYNC</li>
 *   <li>关键事件直发：CRITICAL_IMMEDIATE</li>
 *   <li>磁盘故障重试队列：DISK_FAIL_ENQUEUE</li>
 * </ul>
 *
 */
public class SendMessageWorker {

    /** HandlerThread 名称 */
    static final String THREAD_NAME_SEND_WORKER = "oneData.sdk.sendMessageWorker";

    /**
     * SendMessageWorker 构造函数。
     *
     * @param adapter 数据库适配器
     * @param callback SDK 回调（用于错误上报）
     */
    SendMessageWorker(final DatabaseAdapter adapter, final IDataHandleCallback callback) {
        // 创建 HandlerThread
        HandlerThread handlerThread = new HandlerThread(THREAD_NAME_SEND_WORKER, 1);
        // The thread must be started before getLooper, which waits until the looper exists; the
        // second constructor argument is the thread priority.
        handlerThread.start();
        Looper looper = handlerThread.getLooper();

        // 创建并配置 SendMessageHandler
        mSendMsgHandler = new SendMessageHandler(looper, adapter, callback);
    }

    /**
     * 立即补发所有通道：实时 + 攒批 + 磁盘故障缓冲。
     * immediate 为 true 时按网络恢复处理，延迟 1 秒执行。
     */
    void flushAllAsync(boolean immediate) {
        if (mSendMsgHandler == null) return;
        // Network recovery is delayed by 1000 ms and clears pending retries, while a plain
        // flush-all runs at once; the hasMessages check keeps one pending copy of each.
        int msg = immediate ? SendMessageHandler.FLUSH_IMMEDIATE_NETWORK_RECOVERED : SendMessageHandler.FLUSH_ALL_ASYNC;
        if (!mSendMsgHandler.hasMessages(msg)) {
            mSendMsgHandler.sendEmptyMessageDelayed(msg, immediate ? 1000 : 0);
        }
    }

    /**
     * 将服务端配置请求插入发送队列头部。
     */
    void requestServerCfg(ODCallback.INetCallback netCallback) {
        Message msg = Message.obtain();
        msg.what = SendMessageHandler.NET_REQUEST_SERVER_CFG;
        msg.obj = netCallback;
        // Putting the request at the head runs it ahead of already queued flushes.
        mSendMsgHandler.sendMessageAtFrontOfQueue(msg);
    }

    /**
     * 关键事件立即直发，不存 SQLite。
     * 与攒批通道并行，不等待响应，不影响后续事件。
     */
    void flushCriticalImmediate(final DataDescription dataDescription) {
        if (mSendMsgHandler != null && dataDescription != null) {
            Message msg = Message.obtain();
            msg.what = SendMessageHandler.CRITICAL_IMMEDIATE;
            msg.obj = dataDescription;
            mSendMsgHandler.sendMessage(msg);
        }
    }

    /**
     * 时间校准请求。
     */
    void calibrateTime(final String maybeTime, final String nowTime) {
        if (mSendMsgHandler == null) return;
        Message msg = Message.obtain();
        msg.what = SendMessageHandler.CALIBRATE_TIME;
        // The array order must match handleCalibrateTime, which passes element 0 then element 1 to
        // the database.
        msg.obj = new String[]{maybeTime, nowTime};
        mSendMsgHandler.sendMessage(msg);
    }

    /**
     * 将事件入队到磁盘故障缓冲（通过 SendHandler 线程，避免跨线程操作）。
     */
    void enqueueDiskFailEvent(final DataDescription event) {
        if (mSendMsgHandler == null || event == null) return;
        Message msg = Message.obtain();
        msg.what = SendMessageHandler.DISK_FAIL_ENQUEUE;
        msg.obj = event;
        mSendMsgHandler.sendMessage(msg);
    }

    /**
     * 调度异步扒取。
     */
    void scheduleFlushAsync(boolean immediately) {
        if (mSendMsgHandler == null) return;
        int msg = immediately ? SendMessageHandler.SCHEDULE_FLUSH_IMMEDIATE : SendMessageHandler.SCHEDULE_FLUSH_BATCH;
        // One pending schedule message per channel is enough because handling it re-reads the
        // current event count.
        if (!mSendMsgHandler.hasMessages(msg)) {
            mSendMsgHandler.sendEmptyMessage(msg);
        }
    }

    /** 将任务延迟发送到 SendHandler 线程 */
    void requestServerCfgDelayed(Runnable runnable, long delayMs) {
        if (mSendMsgHandler != null) {
            // A posted Runnable is run by the handler directly, without going through
            // handleMessage, so the Throwable catch there does not cover it.
            mSendMsgHandler.postDelayed(runnable, delayMs);
        }
    }

    private final SendMessageHandler mSendMsgHandler;
}
