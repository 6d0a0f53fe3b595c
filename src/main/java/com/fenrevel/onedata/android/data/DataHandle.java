/*
 * Routes events to a save worker and a send worker that share one database adapter, keeping one
 * instance per application context. It also serves as the callback handed to both workers:
 * queueing events that failed to persist, scheduling flushes, and reporting SDK errors and logs as
 * sdk_log events. Those events are deduplicated by key for the life of the instance. focus_out and
 * kill_app are sent synchronously before being saved, while other immediate events go through the
 * save worker's asynchronous path.
 */
package com.fenrevel.onedata.android.data;

import android.content.Context;
import android.text.TextUtils;

import com.fenrevel.onedata.android.OneAnalyticsSDK;
import com.fenrevel.onedata.android.error.ODErrorTips;
import com.fenrevel.onedata.android.preset.ODPresetCommonProperties;
import com.fenrevel.onedata.android.utils.ODCallback;
import com.fenrevel.onedata.android.utils.ODLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DataHandle implements IDataHandleCallback {
    /**
     * Keyed by application context, so every Activity of an app shares one handle and its workers.
     */
    private static final Map<Context, DataHandle> sInstances = new HashMap<>();
    private final DatabaseAdapter mDbAdapter;
    private final SendMessageWorker mSendMessageWorker;
    private final SaveMessageWorker mSaveMessageWorker;

    /**
     * sdk_log 事件去重：同一进程内同一错误（errorKey）只上报一次。
     */
    private final Set<String> mReportedErrorKeys = new HashSet<>();
    /**
     * Longer sdk_log messages are cut to this many characters plus a suffix.
     */
    private static final int MAX_ERROR_MSG_LENGTH = 1024;

    /**
     * 构造函数
     *
     * @param context Context
     */
    DataHandle(Context context) {
        mDbAdapter = DatabaseAdapter.getInstance(context);

        mSendMessageWorker = new SendMessageWorker(mDbAdapter, this);
        mSaveMessageWorker = new SaveMessageWorker(mDbAdapter, this);
    }

    /**
     * 获取实例
     *
     * @param context context
     * @return DataHandle
     */
    public static DataHandle getInstance(Context context) {
        // Locking makes check-then-create atomic, so concurrent callers cannot create two handles
        // for one context.
        synchronized (sInstances) {
            Context appContext = context.getApplicationContext();

            DataHandle instance;
            if (!sInstances.containsKey(appContext)) {
                instance = new DataHandle(appContext);
                sInstances.put(appContext, instance);
            } else {
                instance = sInstances.get(appContext);
            }
            return instance;
        }
    }

    /**
     * 校准缓存数据的时间
     *
     * @param serverTime server time
     * @param localTime  local time
     */
    public void calibrateCacheDataTime(String serverTime, String localTime) {
        mSendMessageWorker.calibrateTime(serverTime, localTime);
    }

    @Override
    public void enqueueDiskFailEvent(DataDescription desc) {
        mSendMessageWorker.enqueueDiskFailEvent(desc);
    }

    @Override
    public void scheduleFlushAsync(boolean flushImmediately) {
        mSendMessageWorker.scheduleFlushAsync(flushImmediately);
    }

    @Override
    public void trackSDKError(ODErrorTips.ErrorCode code, String detailMsg, String detailKey) {
        try {
            // An empty detail message falls back to the error code's own message.
            String msg = TextUtils.isEmpty(detailMsg) ? code.getMessage() : detailMsg;
            // Without a detail key, repeats of one error code collapse to a single report.
            String errorKey = detailKey != null ? detailKey : code.name();

            JSONObject attr = new JSONObject();
            attr.put("sub_type", "error");
            attr.put("code", code.getCode());
            attr.put("msg", msg);
            trackSDKLogEvent(attr, errorKey);

        } catch (Exception e) {
            ODLog.w("[OneData]", "trackSDKError 异常: " + e.getMessage());
        }
    }

    @Override
    public void trackSDKLog(String message, String stackTrace) {
        try {
            // 以 stackTrace 作为去重 key，为空时统一使用 sdk_log
            String errorKey = stackTrace != null ? stackTrace : "sdk_log";

            JSONObject attr = new JSONObject();
            attr.put("sub_type", "log");
            attr.put("msg", TextUtils.isEmpty(message) ? "" : message);
            trackSDKLogEvent(attr, errorKey);

        } catch (Exception e) {
            ODLog.w("[OneData]", "trackSDKLog 异常: " + e.getMessage());
        }
    }

    /**
     * 公共入口：按 errorKey 去重后构造 DataDescription 并上报 sdk_log 事件。
     * 超长 msg 会被截断；异常内部直接吞掉，不影响业务。
     */
    private void trackSDKLogEvent(JSONObject attr, String errorKey) {
        try {
            synchronized (mReportedErrorKeys) {
                // add returns false for a key already seen; the key is kept even if build later
                // returns null, so a dropped report is not retried.
                if (!mReportedErrorKeys.add(errorKey)) {
                    ODLog.d("[OneData]", "sdk_log 已上报过，跳过: " + errorKey);
                    return;
                }
            }
            // 超长 msg 截断
            String msg = attr.optString("msg", "");
            // Example: a 1,500-character message becomes its first 1,024 characters followed by
            // the truncation suffix.
            if (msg.length() > MAX_ERROR_MSG_LENGTH) {
                attr.put("msg", msg.substring(0, MAX_ERROR_MSG_LENGTH) + "...(truncated)");
            }

            // SDK 错误事件携带自动生成的设备 ID
            attr.put("auto_device_id", ODPresetCommonProperties.getAutoDeviceId());

            // sdkAutoTrack(true) means build only requires SDK initialization, so errors can be
            // reported before the SDK is started.
            DataDescription desc = DataDescription.builder("sdk_log", "onedata_sdk_log")
                    .params(attr)
                    .immediately(true)
                    .sdkAutoTrack(true)
                    .build();

            if (desc == null) {
                return;
            }

            OneAnalyticsSDK.sharedInstance().track(desc);
        } catch (Exception e) {
            ODLog.w("[OneData]", "trackSDKLogEvent 异常: " + e.getMessage());
        }
    }

    /**
     * 请求服务器配置
     *
     * @param callback callback
     */
    public void requestServerCfg(ODCallback.INetCallback callback) {
        mSendMessageWorker.requestServerCfg(callback);
    }

    public void requestServerCfgDelayed(Runnable runnable, long delayMillis) {
        mSendMessageWorker.requestServerCfgDelayed(runnable, delayMillis);
    }

    public void saveAndScheduleBatchFlush(DataDescription data) {
        mSaveMessageWorker.saveAndScheduleBatchFlushAsync(data);
    }

    public void saveOnly(DataDescription data) {
        mSaveMessageWorker.saveEventsData(data);
    }

    /**
     * 实时上报
     *
     * @param data DataDescription
     */
    public void scheduleImmediateFlush(DataDescription data) {
        String eventName = data.getEventName();

        // These two events are sent at once on the calling thread path instead of waiting for the
        // asynchronous save-and-flush.
        if (eventName.equals("focus_out")
                || eventName.equals("kill_app")) {
            flushCriticalAndSave(data);
        } else {
            mSaveMessageWorker.saveAndScheduleImmediateFlushAsync(data);
        }
    }

    public void flushCriticalAndSave(DataDescription data) {
        // 先生成属性，使发送与落库使用同一份数据
        data.getProperties();
        // Sending happens before saving, so the critical event goes out even if the database write
        // is slow.
        mSendMessageWorker.flushCriticalImmediate(data);
        mSaveMessageWorker.saveEventsData(data);
    }

    /**
     * 刷新缓存数据
     *
     * @param trackType        trackType
     * @param flushImmediately flushImmediately
     */
    public void flushAll(String trackType, boolean flushImmediately) {
        // Delegates to the send worker, passing on the immediacy flag.
        mSendMessageWorker.flushAllAsync(flushImmediately);
    }
}
