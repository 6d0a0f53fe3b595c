/*
 * Runs on one looper thread and turns each message code into a send step: scheduling flushes,
 * paging stored events out of the database for two channels (immediate and batch), posting them
 * asynchronously and processing the results. Network callbacks change no state themselves; they
 * post ASYNC_REQUEST_COMPLETE back to this handler, so inflight counts, ID watermarks, retry
 * delays and packet sizes are only touched inside message handling on the looper thread. Each
 * channel keeps its own inflight count, afterID watermark, retry delay, send size and success
 * streak, and the retry delay also caps how many requests may be in flight. Disk-failure messages
 * go to a DiskFailFlushHandler that shares this handler and its HTTP service.
 */
package com.fenrevel.onedata.android.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.net.HttpHelper;
import com.fenrevel.onedata.android.net.HttpRequestManager;
import com.fenrevel.onedata.android.net.HttpService;
import com.fenrevel.onedata.android.net.RemoteService;
import com.fenrevel.onedata.android.utils.ODCallback;
import com.fenrevel.onedata.android.utils.ODExtraTool;
import com.fenrevel.onedata.android.utils.ODLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送端消息处理器。
 * <p>
 * 处理所有发送相关的消息：
 * NET_REQUEST_SERVER_CFG, SCHEDULE_FLUSH_*, FLUSH_ASYNC_*,
 * ASYNC_REQUEST_COMPLETE, CALIBRATE_TIME,
 * CRITICAL_IMMEDIATE, DISK_FAIL_ENQUEUE,
 * SCHEDULE_FLUSH_DISK_FAIL, DISK_FAIL_REQUEST_COMPLETE, FLUSH_ALL_ASYNC,
 * RETRY_FLUSH_*, FLUSH_IMMEDIATE_NETWORK_RECOVERED
 *
 */
public class SendMessageHandler extends Handler {

    /**
     * The disk-fail handler is built last because it is handed this handler and mHttpService,
     * which must already be assigned.
     */
    SendMessageHandler(final Looper looper, final DatabaseAdapter adapter, final IDataHandleCallback callback) {
        super(looper);
	    this.mDbAdapter = adapter;
        this.mHttpService = new HttpService();
        this.mCallback = callback;
        this.mDiskFailHandler = new DiskFailFlushHandler(this, mHttpService);
    }

    @Override
    public void handleMessage(final Message msg) {
        // Catching Throwable drops only the failing message; an exception escaping handleMessage
        // would leave Looper.loop and end the send thread, stopping every later flush.
        try {
            dispatchSendMessage(msg);
        } catch (Throwable e) {
            ODLog.w("[OneData]", "SendHandler handleMessage 异常(what=" + msg.what + "): " + e);
        }
    }

    private void dispatchSendMessage(Message msg) {
        switch (msg.what) {
            case SCHEDULE_FLUSH_IMMEDIATE:
                scheduleFlushAsync(true);
                break;

            case SCHEDULE_FLUSH_BATCH:
                scheduleFlushAsync(false);
                break;

            case FLUSH_ASYNC_IMMEDIATE:
                // The flag is cleared before flushing so the next SCHEDULE_FLUSH_IMMEDIATE can
                // post a fresh delayed flush.
                mImmediateFlushScheduled = false;
                flushAsyncForChannel(true);
                break;

            case FLUSH_ASYNC_BATCH:
                mBatchFlushScheduled = false;
                flushAsyncForChannel(false);
                break;

            case ASYNC_REQUEST_COMPLETE:
                handleAsyncRequestComplete(msg);
                break;

            case CALIBRATE_TIME:
                handleCalibrateTime(msg);
                break;

            case CRITICAL_IMMEDIATE:
                handleCriticalImmediate(msg);
                break;

            // ---- 磁盘故障重试队列 ----

            case DISK_FAIL_ENQUEUE:
                mDiskFailHandler.enqueue((DataDescription) msg.obj);
                break;

            case SCHEDULE_FLUSH_DISK_FAIL:
                mDiskFailHandler.handleScheduledFlush();
                break;

            case DISK_FAIL_REQUEST_COMPLETE:
                mDiskFailHandler.handleRequestComplete(msg);
                break;

            case FLUSH_ALL_ASYNC:
                flushAll();
                break;

            case NET_REQUEST_SERVER_CFG:
                handleRequestServerConfig(msg);
                break;

            // Retry flushes come from scheduleRetry, not scheduleFlushAsync, so they leave the
            // scheduled flags alone.
            case RETRY_FLUSH_IMMEDIATE:
                flushAsyncForChannel(true);
                break;

            case RETRY_FLUSH_BATCH:
                flushAsyncForChannel(false);
                break;

            case FLUSH_IMMEDIATE_NETWORK_RECOVERED:
                handleNetworkRecovered();
                break;

            default:
                ODLog.w("[OneData]", "SendHandler 未知消息类型: " + msg.what);
                break;
        }
    }

    // ================= 异步管道 =================

    /**
     * 退避期间（重试延迟大于初始值）限制为 1 个 inflight，否则为 2 个。
     */
    private int currentMaxInflight(boolean immediately) {
        // Any delay above the initial value means at least one retry was scheduled since the last
        // success. Example: after the first retry the delay is 4000 > 2000, so one slot; a success
        // resets it to 2000 and two slots return.
        if ((immediately ? mImmediateRetryDelay : mBatchRetryDelay) > RETRY_INITIAL_DELAY) {
            return 1;
        }
        return 2;
    }

    /**
     * 每个通道最多 2 个 inflight 并发，退避期间限制为 1（由 currentMaxInflight 处理）。
     * <p>
     * 统一通过 afterID 水位线分页，避免同一批重复上传。
     */
    private void flushAsyncForChannel(final boolean immediately) {
        final String tag = immediately ? "实时" : "攒批";
        final int maxInflight = currentMaxInflight(immediately);
        final ODConfigPrivate config = ODConfigPrivate.getInstance();
        final String combineId = config.getCombineId();

        // Each pass claims a slot before sending, so the loop ends either when the limit is
        // reached or via the early return when the database has no more rows past the watermark.
        while ((immediately ? mImmediateInflightCount : mBatchInflightCount) < maxInflight) {
            // 基于 afterID 水位线分页
            final long afterID = immediately ? mImmediateMaxInflightID : mBatchMaxInflightID;
            final int sendSize = immediately ? mImmediateSendSize : mBatchSendSize;
            ArrayList<DataDescription> events = immediately
                    ? mDbAdapter.immediatelyEvents(sendSize, afterID, combineId)
                    : mDbAdapter.batchEvents(sendSize, afterID, combineId);
            // An empty page returns without touching counters, so the limit log below is skipped.
            if (events.isEmpty()) return;

            if (immediately) {
                mImmediateInflightCount++;
            } else {
                mBatchInflightCount++;
            }

            // The page's largest ID becomes the new watermark only if it moves it forward.
            long maxID = 0;
            for (DataDescription event : events) {
                if (event.getID() > maxID) maxID = event.getID();
            }
            if (immediately) {
                if (maxID > mImmediateMaxInflightID) mImmediateMaxInflightID = maxID;
            } else {
                if (maxID > mBatchMaxInflightID) mBatchMaxInflightID = maxID;
            }

            ODLog.d("[OneData]", "[异步-" + tag + "] 发送 " + events.size() + " 条（inflight: "
                    + (immediately ? mImmediateInflightCount : mBatchInflightCount) + ", afterID: " + afterID + "）");

            // Build request body
            JSONObject request;
            try {
                JSONArray data = ODExtraTool.toJSONArray(events);
                request = HttpHelper.buildRequestData(data);
            } catch (Exception e) {
                ODLog.d("[OneData]", "[异步-" + tag + "] JSON 异常：" + e.getMessage());
                // A page that cannot be serialized is deleted, not retried, and its slot is freed
                // at once. The watermark drops to 0 only if nothing else is in flight; otherwise
                // it stays, so the next pass skips past the deleted IDs.
                mDbAdapter.removeEvents(events, combineId);
                if (immediately) {
                    mImmediateInflightCount--;
                    if (mImmediateInflightCount == 0) mImmediateMaxInflightID = 0;
                } else {
                    mBatchInflightCount--;
                    if (mBatchInflightCount == 0) mBatchMaxInflightID = 0;
                }
                continue;
            }

            final String url = immediately
                    ? config.getImmediateBatchURL()
                    : config.getDelayBatchURL();
            // The callback keeps its own copy of the page so completion deletes exactly the rows
            // that were sent.
            final ArrayList<DataDescription> sendingEvents = new ArrayList<>(events);

            // 使用异步请求 + 回调
            try {
                mHttpService.performRequestAsync(
                        url,
                        request.toString(),
                        config.getSSLSocketFactory(),
                        new RemoteService.AsyncCallback() {
                            @Override
                            public void onSuccess(String responseBody) {
                                // Both callbacks only build a result and post it back, so all
                                // counters and database changes happen on the handler thread.
                                HttpHelper.HttpRequestResult result = HttpHelper.parseResponse(responseBody);
                                postAsyncComplete(immediately, result, sendingEvents);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                HttpHelper.HttpRequestResult result = HttpHelper.classifyException(e);
                                postAsyncComplete(immediately, result, sendingEvents);
                            }
                        }
                );
            } catch (Exception e) {
                // A synchronous throw is turned into a network-error result and sent down the same
                // completion path, so the claimed slot is still released.
                ODLog.w("[OneData]", "[异步-" + tag + "] performRequestAsync 异常: " + e.getMessage());
                HttpHelper.HttpRequestResult result = HttpHelper.HttpRequestResult.networkError("async_exception:" + e.getMessage());
                postAsyncComplete(immediately, result, sendingEvents);
            }
        }
        ODLog.d("[OneData]", "[异步-" + tag + "] 已达上限 " + maxInflight + "，等待回调");
    }

    /**
     * 处理异步请求完成消息。
     * <p>
     * 失败时通过回调上报错误；基于 afterID 水位线分页。
     */
    private void handleAsyncRequestComplete(Message msg) {
        // Every sent page reaches here exactly once through postAsyncComplete, which is what keeps
        // the inflight count balanced.
        final AsyncCompleteData data = (AsyncCompleteData) msg.obj;
        if (data == null) return;

        final HttpHelper.HttpRequestResult result = data.result;
        final String tag = data.immediately ? "实时" : "攒批";
        final String combineId = ODConfigPrivate.getInstance().getCombineId();

        // 上报成功：先删除已上报数据
        if (result.success) {
            // Rows are deleted before the slot is freed, so a follow-up page cannot pick them up
            // again.
            mDbAdapter.removeEvents(data.events, combineId);
        }

        // 释放 inflight 槽位 + 更新水位线
        if (data.immediately) {
            mImmediateInflightCount--;
            // Resetting the watermark only when nothing is in flight lets the next page start from
            // the oldest remaining row, which picks up failed rows kept for retry; while other
            // requests are out, the higher watermark stops them being sent twice.
            if (mImmediateInflightCount == 0) mImmediateMaxInflightID = 0;
        } else {
            mBatchInflightCount--;
            if (mBatchInflightCount == 0) mBatchMaxInflightID = 0;
        }

        if (result.success) {
            // 上报成功：重置 backoff，尝试恢复单包大小
            if (data.immediately) {
                mImmediateRetryDelay = RETRY_INITIAL_DELAY;
            } else {
                mBatchRetryDelay = RETRY_INITIAL_DELAY;
            }
            recordSendSuccess(data.immediately);
            ODLog.d("[OneData]", "[异步-" + tag + "] 上报成功，已删除 " + data.events.size() + " 条");
            // 立即续扒下一批（不等待 handler delay）
            flushAsyncForChannel(data.immediately);
        } else {
            // 上报失败：上报错误，再按是否可重试处理
            String reason = result.failureReason != null ? result.failureReason : "unknown";
            String channel = data.immediately ? "realtime" : "batch";
            // The error is reported before choosing between retry and delete, so both kinds of
            // failure reach the callback.
            reportErrorOnce(result, reason, channel);

            // A retriable failure keeps its rows; they stay below or at the watermark until it
            // resets to 0. A non-retriable failure deletes them like a success but without
            // resetting backoff or counting a streak.
            if (result.shouldRetry) {
                ODLog.d("[OneData]", "[异步-" + tag + "] 上报失败（" + reason + "），"
                        + data.events.size() + " 条保留重试");
                // 只在最后一个 inflight 完成时才安排重试，避免多个并发请求重复重试
                boolean isLastInflight = data.immediately
                        ? (mImmediateInflightCount == 0)
                        : (mBatchInflightCount == 0);
                // With two requests out, only the completion that empties the channel schedules a
                // retry, so two failures produce one backoff step.
                if (isLastInflight) {
                    scheduleRetry(data.immediately);
                } else {
                    ODLog.d("[OneData]", "[异步-" + tag + "] 上报失败，等其他 inflight 完成后重试");
                }
            } else {
                // 不重试，删除数据
                mDbAdapter.removeEvents(data.events, combineId);
                ODLog.d("[OneData]", "[异步-" + tag + "] 不重试，已删除 " + data.events.size() + " 条");
            }
        }
    }

    /**
     * 发送异步请求完成消息到消息队列。
     */
    private void postAsyncComplete(boolean immediately, HttpHelper.HttpRequestResult result,
            ArrayList<DataDescription> events) {
        // sendMessage appends at the tail, so a completion is handled after messages already
        // queued ahead of it.
        Message msg = Message.obtain();
        msg.what = ASYNC_REQUEST_COMPLETE;
        msg.obj = new AsyncCompleteData(immediately, result, events);
        sendMessage(msg);
    }

    /**
     * 成功回调中判断是否恢复单包大小。
     */
    private void recordSendSuccess(boolean immediately) {
        // Recovery jumps straight back to the maximum rather than doubling. Example: shrunk to 25,
        // two successes in a row restore 50; at 50 the streak is not counted at all.
        int currentSize = immediately ? mImmediateSendSize : mBatchSendSize;
        if (currentSize >= MAX_SEND_SIZE) {
            return;
        }
        if (immediately) {
            mImmediateSuccessStreak++;
            if (mImmediateSuccessStreak >= RECOVERY_THRESHOLD) {
                mImmediateSendSize = MAX_SEND_SIZE;
                mImmediateSuccessStreak = 0;
                ODLog.d("[OneData]", "[异步-实时] 连续成功，单包恢复为 " + MAX_SEND_SIZE + " 条");
            }
        } else {
            mBatchSuccessStreak++;
            if (mBatchSuccessStreak >= RECOVERY_THRESHOLD) {
                mBatchSendSize = MAX_SEND_SIZE;
                mBatchSuccessStreak = 0;
                ODLog.d("[OneData]", "[异步-攒批] 连续成功，单包恢复为 " + MAX_SEND_SIZE + " 条");
            }
        }
    }

    /**
     * 网络失败时将单包大小减半（不低于下限）。
     */
    private void shrinkSendSize(boolean immediately) {
        int currentSize = immediately ? mImmediateSendSize : mBatchSendSize;
        // Integer halving with a floor: 50 → 25 → 12 → 6 → 5 (6 / 2 = 3, raised to 5). Any shrink
        // also clears the success streak.
        int shrunk = Math.max(MIN_SEND_SIZE, currentSize / 2);
        if (immediately) {
            mImmediateSendSize = shrunk;
            mImmediateSuccessStreak = 0;
        } else {
            mBatchSendSize = shrunk;
            mBatchSuccessStreak = 0;
        }
        ODLog.d("[OneData]", "[异步-" + (immediately ? "实时" : "攒批") + "] 网络失败，单包调整为 " + shrunk + " 条");
    }

    private void scheduleRetry(boolean immediately) {
        String tag = immediately ? "实时" : "攒批";
        // If a retry of this channel is already queued the method returns early, so neither the
        // size nor the delay changes twice for one wait.
        int msgWhat = immediately ? RETRY_FLUSH_IMMEDIATE : RETRY_FLUSH_BATCH;

        // 防重复安排重试
        if (hasMessages(msgWhat)) {
            ODLog.d("[OneData]", "[异步-" + tag + "] 已有重试在等待，本次不重复计数");
            return;
        }

        shrinkSendSize(immediately);

        // 指数 backoff：2s → 4s → 8s → ... → 30s 上限
        long currentDelay = immediately ? mImmediateRetryDelay : mBatchRetryDelay;
        // The current delay is used first and then doubled with a cap: 2000, 4000, 8000, 16000,
        // then 30000 because 32000 exceeds the maximum.
        sendEmptyMessageDelayed(msgWhat, currentDelay);
        ODLog.d("[OneData]", "[异步-" + tag + "] " + currentDelay + "ms 后重试");

        // 更新下次延迟（翻倍，上限 MAX）
        long nextDelay = Math.min(currentDelay * 2, RETRY_MAX_DELAY);
        if (immediately) {
            mImmediateRetryDelay = nextDelay;
        } else {
            mBatchRetryDelay = nextDelay;
        }
    }

    /**
     * 网络恢复触发的立即补发。
     */
    private void handleNetworkRecovered() {
        // 清除已安排的退避重试，立即补发
        removeMessages(RETRY_FLUSH_IMMEDIATE);
        removeMessages(RETRY_FLUSH_BATCH);
        // 重置 backoff，网络已恢复
        mImmediateRetryDelay = RETRY_INITIAL_DELAY;
        // Resetting the delays also restores two inflight slots per channel; send sizes are left
        // as they are and recover through successes.
        mBatchRetryDelay = RETRY_INITIAL_DELAY;
        // 补发所有通道（实时优先）
        flushAll();
    }

    /**
     * 立即补发所有通道：实时 + 攒批 + 磁盘故障缓冲。
     */
    private void flushAll() {
        // Immediate goes first, then batch, then the disk-failure buffer; each channel call still
        // honours its own inflight limit.
        flushAsyncForChannel(true);
        flushAsyncForChannel(false);
        mDiskFailHandler.flush();
    }

    /**
     * 拉取服务端配置。
     */
    private void handleRequestServerConfig(Message msg) {
        // msg.obj must be an INetCallback; the worker places this message at the head of the
        // queue.
        HttpRequestManager.fetchServerConfig((ODCallback.INetCallback) msg.obj);
    }

    /**
     * 时间校准：校正已存事件的时间。
     */
    private void handleCalibrateTime(Message msg) {
        try {
            String[] calibrateTimeMs = (String[]) msg.obj;
            // Only a two-element array is acted on, read as [0] then [1] in the order the worker
            // builds it; anything else is ignored.
            if (calibrateTimeMs != null && calibrateTimeMs.length == 2) {
                mDbAdapter.calibrateEventTime(calibrateTimeMs[0], calibrateTimeMs[1]);
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "handleCalibrateTime 异常：" + e.getMessage());
        }
    }

    /**
     * 关键事件立即直发（不存 SQLite，完全异步）。
     * 与攒批通道并行，不等待响应，不影响后续事件。
     */
    private void handleCriticalImmediate(Message msg) {
        try {
            // The event bypasses the database and the inflight slots; the outcome is only logged,
            // with no retry and no error report.
            DataDescription event = (DataDescription) msg.obj;
            if (event == null) return;

            JSONObject properties = event.getProperties();
            JSONArray eventArray = new JSONArray();
            eventArray.put(properties);
            JSONObject requestData = HttpHelper.buildRequestData(eventArray);

            final ODConfigPrivate config = ODConfigPrivate.getInstance();
            final String url = config.getImmediateBatchURL();

            ODLog.d("[OneData]", "[关键事件] 异步直发 " + event.getEventName());

            // 直接发起异步请求，不走 SQLite，不等待结果
            mHttpService.performRequestAsync(
                    url,
                    requestData.toString(),
                    config.getSSLSocketFactory(),
                    new RemoteService.AsyncCallback() {
                        @Override
                        public void onSuccess(String responseBody) {
                            ODLog.d("[OneData]", "[关键事件] " + event.getEventName() + " 成功");
                        }

                        @Override
                        public void onFailure(Exception e) {
                            ODLog.d("[OneData]", "[关键事件] " + event.getEventName() + " 失败: " + e.getMessage());
                        }
                    }
            );

        } catch (Exception e) {
            ODLog.w("[OneData]", "[关键事件] 直发异常: " + e.getMessage());
        }
    }

    /**
     * 安排异步扒取：条数达到阈值立即发送，否则按上传间隔延迟发送。
     */
    private void scheduleFlushAsync(boolean immediately) {
        // When the channel is full nothing is scheduled; a successful completion already starts
        // the next page itself.
        int maxInflight = currentMaxInflight(immediately);
        if ((immediately ? mImmediateInflightCount : mBatchInflightCount) >= maxInflight) return; // 已达上限

        ODConfigPrivate config = ODConfigPrivate.getInstance();
        int count = immediately
                ? mDbAdapter.getImmediateEventCount()
                : mDbAdapter.getBatchEventCount();
        int threshold = immediately ? config.getImmediateUploadSize() : config.getUploadSize();

        // Reaching the threshold flushes now instead of waiting for the upload interval.
        if (count >= threshold) {
            if (immediately) mImmediateFlushScheduled = false;
            else mBatchFlushScheduled = false;
            flushAsyncForChannel(immediately);
        } else {
            if (immediately) {
                // The flag allows only one delayed flush per channel to wait in the queue; it is
                // cleared when that flush runs.
                if (mImmediateFlushScheduled) return;
                mImmediateFlushScheduled = true;
                sendEmptyMessageDelayed(FLUSH_ASYNC_IMMEDIATE, config.getImmediateUploadInterval());
            } else {
                if (mBatchFlushScheduled) return;
                mBatchFlushScheduled = true;
                sendEmptyMessageDelayed(FLUSH_ASYNC_BATCH, config.getUploadInterval());
            }
        }
    }

    /**
     * 统一错误上报：需要上报且有错误码时通过回调上报。
     */
    void reportErrorOnce(HttpHelper.HttpRequestResult result, String reason, String channel) {
        // With no callback, or when the result is not marked for reporting or has no error code,
        // nothing is sent. Example: reason R, body B on the batch channel gives "R|body:B|batch";
        // without a body it is "R|batch".
        if (mCallback == null) return;
        if (!result.shouldReport || result.errorCode == null) return;
        String message = reason;
        if (result.responseBody != null) {
            message += "|body:" + result.responseBody;
        }
        message += "|" + channel;
        mCallback.trackSDKError(result.errorCode, message, result.deduplicateKey());
    }

    // ================= 消息类型 =================
    static final int NET_REQUEST_SERVER_CFG = 200;
    static final int SCHEDULE_FLUSH_IMMEDIATE = 300;
    static final int SCHEDULE_FLUSH_BATCH = 301;
    static final int ASYNC_REQUEST_COMPLETE = 303;
    static final int FLUSH_ASYNC_IMMEDIATE = 304;
    static final int FLUSH_ASYNC_BATCH = 305;
    static final int FLUSH_ALL_ASYNC = 306;
    static final int CALIBRATE_TIME = 307;
    static final int CRITICAL_IMMEDIATE = 308;
    static final int DISK_FAIL_ENQUEUE = 309;
    static final int SCHEDULE_FLUSH_DISK_FAIL = 310;
    static final int DISK_FAIL_REQUEST_COMPLETE = 311;
    static final int RETRY_FLUSH_IMMEDIATE = 312;
    static final int RETRY_FLUSH_BATCH = 313;
    static final int FLUSH_IMMEDIATE_NETWORK_RECOVERED = 314;

    // ================= 发送模型字段 =================

    private int mImmediateInflightCount = 0;
    /**
     * Highest row ID handed to a request on this channel; reset to 0 whenever the channel has no
     * request in flight.
     */
    private long mImmediateMaxInflightID = 0;
    private int mBatchInflightCount = 0;
    private long mBatchMaxInflightID = 0;
    /**
     * Set while a delayed FLUSH_ASYNC message for the channel is pending.
     */
    private boolean mImmediateFlushScheduled = false;
    private boolean mBatchFlushScheduled = false;

    // ================= 退避模型：指数 backoff =================
    static final long RETRY_INITIAL_DELAY = 2_000L;   // 首次重试延迟 2 秒
    static final long RETRY_MAX_DELAY = 30_000L;      // 最大延迟 30 秒
    /**
     * Per-channel delay for the next retry; it also decides the inflight limit in
     * currentMaxInflight.
     */
    private long mImmediateRetryDelay = RETRY_INITIAL_DELAY;
    private long mBatchRetryDelay = RETRY_INITIAL_DELAY;

    // ================= 发送模型：单包动态调整 =================
    private static final int MAX_SEND_SIZE = 50;       // 单包上限
    private static final int MIN_SEND_SIZE = 5;        // 单包下限
    private static final int RECOVERY_THRESHOLD = 2;   // 连续成功次数达到后恢复单包上限
    /**
     * Current page size per channel, kept between MIN_SEND_SIZE and MAX_SEND_SIZE by
     * shrinkSendSize and recordSendSuccess.
     */
    private int mImmediateSendSize = MAX_SEND_SIZE;
    private int mBatchSendSize = MAX_SEND_SIZE;
    private int mImmediateSuccessStreak = 0;
    private int mBatchSuccessStreak = 0;

    private final DatabaseAdapter mDbAdapter;
    private final RemoteService mHttpService;
    private final IDataHandleCallback mCallback;
    // 磁盘故障重试队列（独立处理器）
    private final DiskFailFlushHandler mDiskFailHandler;

    /**
     * 异步请求完成数据（包装类，通过 Message.obj 传递）。
     */
    static class AsyncCompleteData {
        /**
         * Carries a page and its result from a network callback to the handler thread inside
         * Message.obj; the fields are final and set once.
         */
        final boolean immediately;
        final HttpHelper.HttpRequestResult result;
        final ArrayList<DataDescription> events;

        AsyncCompleteData(boolean immediately, HttpHelper.HttpRequestResult result, ArrayList<DataDescription> events) {
            this.immediately = immediately;
            this.result = result;
            this.events = events;
        }
    }

}
