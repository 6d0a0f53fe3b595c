/*
 * Buffers events in memory and uploads them in batches to the delay-batch URL, with at most one
 * batch out at a time. enqueue stores an event, adds an overflow diagnostic when old events were
 * dropped, then calls scheduleFlush, which either flushes at once or posts a delayed
 * SEND_SCHEDULE_DISK_FAIL_DELAY on SendMessageHandler. flush sends a batch asynchronously. The
 * callbacks do not touch this object's state; they post SEND_DISK_FAIL_REQUEST_COMPLETE, and
 * handleRequestComplete then removes the batch on success, drops it on a non-retriable failure, or
 * keeps it and backs off. mInflightCount, mFlushScheduled and mRetryPending are plain
 * unsynchronized fields that gate these paths.
 */
package com.fenrevel.onedata.android.data;

import android.os.Message;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.error.ODErrorTips;
import com.fenrevel.onedata.android.net.HttpHelper;
import com.fenrevel.onedata.android.net.RemoteService;
import com.fenrevel.onedata.android.preset.ODPresetCommonProperties;
import com.fenrevel.onedata.android.utils.ODExtraTool;
import com.fenrevel.onedata.android.utils.ODLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * DiskFail 内存补偿刷新处理器
 * <p>
 * 独立维护内存事件队列和在途批次总数，不与 SendMessageHandler 的内部状态共享。
 */
final class DiskFailFlushHandler {

    /**
     * 内存补偿缓冲区容量上限
     */
    private static final int MAX_BUFFER_SIZE = 150;

    /**
     * 内存补偿批次大小（缓冲区容量上限的三分之一）。
     */
    private static final int BATCH_SIZE = MAX_BUFFER_SIZE / 3;

    /**
     * 最大重试延迟
     */
    private static final long MAX_RETRIABLE_DELAY = 30000L;

    private final SendMessageHandler mHandler;
    private final RemoteService mHttpService;
    /**
     * Capacity 150 and batch size 50, so a full buffer needs three batches to drain.
     */
    private final DiskFailEventBuffer<DataDescription> mEventBuffer = new DiskFailEventBuffer<>(MAX_BUFFER_SIZE, BATCH_SIZE);

    private int mInflightCount = 0;
    private boolean mFlushScheduled = false;
    /**
     * While a retry is pending, scheduleFlush does nothing, so new events cannot cut the backoff
     * short.
     */
    private boolean mRetryPending = false;
    /**
     * Starting backoff in ms; reset to 2000 after any successful batch.
     */
    private long mRetryDelay = 2000L;

    DiskFailFlushHandler(SendMessageHandler handler, RemoteService httpService) {
        this.mHandler = handler;
        this.mHttpService = httpService;
    }

    /**
     * 将事件加入内存队列，并调度批量上报
     * <p>
     * 无在途批次时:
     * <ul>
     *   <li>队列事件数 >= 上报批次大小：立即上报</li>
     *   <li>否则按上报间隔延迟上报</li>
     * </ul>
     */
    void enqueue(DataDescription data) {
        if (data == null) {
            return;
        }

        // 有事件被丢弃时追加溢出诊断事件；
        // 诊断事件经 appendOverflowEvent 追加，不经过容量裁剪。
        int overflowRemoved = mEventBuffer.enqueue(data);
        if (overflowRemoved > 0) {
            // buildMemoryOverflowEvent may return null, and appendOverflowEvent ignores null, so
            // the diagnostic can be lost silently.
            DataDescription overflowEvent = buildMemoryOverflowEvent(overflowRemoved);
            mEventBuffer.appendOverflowEvent(overflowEvent);
            ODLog.w("[OneData]", "[内存补偿] 队列超限，丢弃最旧未在途事件 " + overflowRemoved + " 条");
        }

        scheduleFlush();
    }

    /**
     * 取出下一批未在途事件并异步上报
     */
    public void flush() {
        // 执行批量上报时不处理
        if (mInflightCount >= 1) {
            return;
        }

        // takeNextBatch marks the events in flight, so every path below must release them through
        // completeReport, either directly or via handleRequestComplete.
        List<DataDescription> batch = mEventBuffer.takeNextBatch();
        if (batch.isEmpty()) {
            return;
        }
        mInflightCount++;

        // The copy travels with the request and is passed back to completeReport. It holds the
        // same instances, so the identity-based release still matches.
        final ArrayList<DataDescription> sending = new ArrayList<>(batch);
        JSONObject json;
        try {
            json = HttpHelper.buildRequestData(ODExtraTool.toJSONArray(sending));
        } catch (Exception e) {
            ODLog.w("[OneData]", "[内存补偿] JSON 异常，丢弃 " + batch.size() + " 条: " + e.getMessage());
            // On a JSON build failure the batch is deleted and the next batch is tried at once.
            // Each retry removes events, so the recursion ends when the buffer is empty.
            mInflightCount--;
            mEventBuffer.completeReport(batch, true);
            flush();
            return;
        }

        ODConfigPrivate cfg = ODConfigPrivate.getInstance();
        try {
            mHttpService.performRequestAsync(
                    cfg.getDelayBatchURL(),
                    json.toString(),
                    cfg.getSSLSocketFactory(),
                    new RemoteService.AsyncCallback() {
                        @Override
                        public void onSuccess(String responseBody) {
                            postRequestComplete(HttpHelper.parseResponse(responseBody), sending);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            postRequestComplete(HttpHelper.classifyException(e), sending);
                        }
                    }
            );
        } catch (Exception e) {
            // A synchronous exception goes through the same completion message, so mInflightCount
            // is still decremented in handleRequestComplete.
            postRequestComplete(
                    HttpHelper.HttpRequestResult.networkError("disk_fail_async_exception:" + e.getMessage()),
                    sending
            );
        }
    }

    void handleRequestComplete(Message msg) {
        SendMessageHandler.AsyncCompleteData data = (SendMessageHandler.AsyncCompleteData) msg.obj;
        if (data == null) {
            return;
        }

        // Decremented before the branches; each branch below then releases the batch's in-flight
        // marks.
        mInflightCount--;

        // 上报成功时删除内存数据
        if (data.result.success) {
            mEventBuffer.completeReport(data.events, true);
            mRetryDelay = 2000;
            ODLog.d("[OneData]", "[内存补偿] 上报成功，移除 " + data.events.size() + " 条");
            // 继续上报
            flush();
            return;
        }

        String reason = data.result.failureReason != null ? data.result.failureReason : "unknown";
        // The "memory" argument tells reportErrorOnce that the failure came from this in-memory
        // path.
        mHandler.reportErrorOnce(data.result, reason, "memory");

        // 非重试错误，丢弃本批次
        if (!data.result.shouldRetry) {
            mEventBuffer.completeReport(data.events, true);
            ODLog.d("[OneData]", "[内存补偿] 不重试，丢弃 " + data.events.size() + " 条");
            flush();
            return;
        }

        // 可重试错误：保留数据，延迟后重试
        mEventBuffer.completeReport(data.events, false);
        mRetryPending = true;
        mHandler.sendEmptyMessageDelayed(HandlerEventType.SEND_SCHEDULE_DISK_FAIL_DELAY, mRetryDelay);
        ODLog.d("[OneData]", "[内存补偿] 上报失败（" + reason + "），" + mRetryDelay + "ms 后重试");
        mRetryDelay = DiskFailEventBuffer.nextRetryDelay(mRetryDelay, MAX_RETRIABLE_DELAY);
    }

    void handleScheduledFlush() {
        // Both flags are cleared before flushing, so an enqueue that follows can schedule again.
        mFlushScheduled = false;
        mRetryPending = false;
        flush();
    }

    /**
     * 将请求结果投递回 SendMessageHandler 处理
     */
    private void postRequestComplete(HttpHelper.HttpRequestResult result, ArrayList<DataDescription> events) {
        Message msg = Message.obtain();
        msg.what = HandlerEventType.SEND_DISK_FAIL_REQUEST_COMPLETE;
        msg.obj = new SendMessageHandler.AsyncCompleteData(false, result, events);
        mHandler.sendMessage(msg);
    }

    /**
     * 调度后续刷新
     * <p>
     * 有在途批次时不调度；队列达到批量大小时立即触发上报；否则按上报间隔安排一次延迟刷新。
     */
    private void scheduleFlush() {
        if (mInflightCount >= 1 || mRetryPending) {
            return;
        }
        ODConfigPrivate cfg = ODConfigPrivate.getInstance();
        int size = mEventBuffer.size();
        // The threshold is the configured upload size, not BATCH_SIZE; one flush still sends at
        // most 50 events, and the rest wait for the next success.
        if (size >= cfg.getUploadSize()) {
            mFlushScheduled = false;
            flush();
            return;
        }
        // Only one delayed flush is kept outstanding; further enqueues rely on it.
        if (mFlushScheduled) {
            return;
        }
        mFlushScheduled = true;
        mHandler.sendEmptyMessageDelayed(HandlerEventType.SEND_SCHEDULE_DISK_FAIL_DELAY, cfg.getUploadInterval());
    }

    private DataDescription buildMemoryOverflowEvent(int removedCount) {
        try {
            JSONObject params = new JSONObject();
            params.put("sub_type", "error");
            params.put("code", ODErrorTips.ErrorCode.OD_CLIENT_DB_MEMORY_OVERFLOW.getCode());
            // The drop count goes into both msg and discarded_count.
            params.put("msg", "disk_fail_memory_overflow:discarded_count=" + removedCount);
            params.put("discarded_count", removedCount);
            params.put("auto_device_id", ODPresetCommonProperties.getAutoDeviceId());

            // 非立即事件，随后续批次一起上报
            return DataDescription.builder("sdk_log", "onedata_sdk_log")
                    .params(params)
                    .immediately(false)
                    .sdkAutoTrack(true)
                    .build();
        } catch (Exception e) {
            ODLog.w("[OneData]", "[内存补偿] 构建溢出诊断事件失败: " + e.getMessage());
            return null;
        }
    }
}
