/*
 * Represents one analytics event and lazily builds the JSON payload that is both sent and stored.
 * An event comes either from Builder.build, which checks SDK state and names and then captures
 * device time, a fresh request UUID, the current session and a monotonic uptime, or from the
 * package constructor, which rebuilds it from a stored JSON row. getProperties assembles event
 * fields, common attributes, a snapshot overlay, custom common attributes and sdk_attr once and
 * caches them in properties. Later calls only retry time calibration and, when it first succeeds,
 * refresh is_validated and created_at. calibrateCreateAtTime maps the event's uptime onto the
 * calibrated server clock when the session still matches.
 */
package com.fenrevel.onedata.android.data;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenrevel.onedata.android.autotrack.AutoTrackManager;
import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.gray.GrayManager;
import com.fenrevel.onedata.android.preset.ODCustomCommonProperties;
import com.fenrevel.onedata.android.preset.ODPresetCommonProperties;
import com.fenrevel.onedata.android.preset.ODPresetDeviceInfo;
import com.fenrevel.onedata.android.utils.ODCalibratedTime;
import com.fenrevel.onedata.android.utils.ODExtraTool;
import com.fenrevel.onedata.android.utils.ODLog;
import com.fenrevel.onedata.android.utils.ODPropertyUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DataDescription {
    /**
     * Set only by the database constructor; events made through Builder keep 0.
     */
    private long ID;
    /**
     * Cached payload: null until the first getProperties call for built events, or the stored JSON
     * for rebuilt ones, which therefore skip common-attribute collection entirely.
     */
    private JSONObject properties;
    private final boolean immediately;

    /**
     * Null for events rebuilt from the database, so only freshly built events apply an overlay.
     */
    private final JSONObject commonSnapshot;
    /**
     * Read once at construction; null for rebuilt events, whose stored common_attr already holds
     * the value.
     */
    private final String deviceId;
    /** 生成该条事件时的 sessionId，用于时间校准时比对当前会话 */
    private final String sessionID;
    /** 事件发生时系统开机总耗时（ms，单调时钟），与校准快照 startSystemMono 同系；外部注入时间的事件为 0 */
    private final long eventSysUpTime;
    /** 事件 created_at 是否已完成时间戳校验 */
    private boolean valid;

    /** 事件名称 */
    private String eventName;
    /** 事件类型 */
    private String eventType;
    /** attr */
    private JSONObject attr;
    /** 事件标记（amp端专用） */
    private String ampFlag;
    /** 设备时间 */
    private String deviceTime;
    /** 协议版本 */
    private String schemaVersion;
    /** requestID */
    private String requestID;
    /** 客户端模拟的id，自增 */
    private long autoIncreaseIdClient;
    /** 事件触发的时间 */
    private long createdAt;
    /**
     * Top-level payload keys; the database constructor reads the same keys back, so renaming one
     * breaks parsing of stored rows.
     */
    private static final String KEY_EVENT_NAME = "event_name";
    private static final String KEY_EVENT_TYPE = "event_type";
    private static final String KEY_AMP_FLAG = "amp_flag";
    private static final String KEY_DEVICE_TIME = "device_time";
    private static final String KEY_SCHEMA_VERSION = "schema_version";
    private static final String KEY_ATTR = "attr";
    /** 事件触发的时间 */
    private static final String KEY_CREATE_AT = "created_at";
    /** requestID */
    private static final String KEY_REQUEST_ID = "request_id";
    /** 公共属性 attr */
    private static final String KEY_COMMON_ATTR = "common_attr";
    /** 设备 ID */
    private static final String KEY_DEVICE_ID = "device_id";
    /** sdk内部关键属性 */
    private static final String KEY_SDK_ATTR = "sdk_attr";
    private static final String KEY_AUTO_INCREASE_ID_CLIENT = "auto_increase_id_client";
    /** 是否为灰度设备 */
    private static final String KEY_IS_GRAY = "is_gray";
    /** 时间戳是否已通过校验 */
    private static final String KEY_IS_VALIDATED = "is_validated";


    /**
     * 将 commonSnapshot 中的值应用到事件属性（空占位则删除，否则写入）
     */
    private void applyCommonSnapshot(JSONObject commonAttr, JSONObject snapshot) {
        try {
            // Walks the snapshot's keys and writes each over the collected attributes; a null
            // placeholder instead deletes the key, so a snapshot can hide a preset attribute as
            // well as replace it.
            for (java.util.Iterator<String> it = snapshot.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = snapshot.opt(key);
                if (ODExtraTool.isNullPlaceholder(value)) {
                    commonAttr.remove(key);
                } else {
                    commonAttr.put(key, value);
                }
            }
        } catch (JSONException e) {
            // An exception stops the loop, keeping the keys already applied.
            ODLog.w("[OneData]", "applyCommonSnapshot 异常: " + e.getMessage());
        }
    }

    /**
     * 刷新 sdk_attr 中随校验状态变化的字段。
     */
    private void applyDynamicSdkAttrFields(JSONObject sdkAttr) throws JSONException {
        // Called both when sdk_attr is first built and when a stored one is refreshed after a
        // later calibration, so is_validated always mirrors the current valid flag as 1 or 0.
        if (null == sdkAttr) {
            return;
        }
        sdkAttr.put(KEY_IS_VALIDATED, valid ? 1 : 0);
    }

    /**
     * 构造 sdk_attr
     *
     * @return JSONObject
     */
    private JSONObject makeSdkAttr() {
        try {
            JSONObject sdkAttr = new JSONObject();
            sdkAttr.put(KEY_AUTO_INCREASE_ID_CLIENT, autoIncreaseIdClient);

            GrayManager grayManager = GrayManager.getInstance();
            // is_gray is added only once gray config is ready; before that the key is absent
            // rather than 0.
            if (grayManager.isConfigReady()) {
                sdkAttr.put(KEY_IS_GRAY, grayManager.getNewModuleIsGray() ? 1 : 0);
            }

            applyDynamicSdkAttrFields(sdkAttr);
            return sdkAttr;
        } catch (JSONException e) {
            ODLog.w("[OneData]", "makeSdkAttr 发生异常: " + e.getMessage());
            // Returns an empty object instead of null so callers can store it without a check.
            return new JSONObject();
        }
    }

    /**
     * 构造参数集合
     *
     * @return JSONObject
     */
    public JSONObject getProperties() {
        try {
            // Runs on every call, before the cache check, so an event built before calibration can
            // still pick up server time on a later read.
            this.valid = calibrateCreateAtTime();
            if (properties == null) {
                properties = new JSONObject();

                JSONObject commonAttr = new JSONObject();
                // sdk_log/kill_app 只采集精简公共属性
                boolean isSimpleEvent = "sdk_log".equals(eventName) || "kill_app".equals(eventName);
                // Order matters because later writes win: preset values, then device_id, then the
                // snapshot, then custom common properties, which therefore override snapshot and
                // preset values under the same key.
                mergeProperties(commonAttr,
                        isSimpleEvent ? ODPresetCommonProperties.collectSimpleProperties() : ODPresetCommonProperties.collectProperties());
                // An empty device id removes any device_id the preset collection supplied.
                if (TextUtils.isEmpty(deviceId)) {
                    commonAttr.remove(KEY_DEVICE_ID);
                } else {
                    commonAttr.put(KEY_DEVICE_ID, deviceId);
                }
                // commonSnapshot 非空时覆盖对应公共属性
                if (null != commonSnapshot) {
                    applyCommonSnapshot(commonAttr, commonSnapshot);
                }
                // sdk_log/kill_app：跳过自定义公共属性
                if (!isSimpleEvent) {
                    JSONObject customProps = ODCustomCommonProperties.collectProperties();
                    if (customProps.length() > 0) {
                        mergeProperties(commonAttr, customProps);
                    }
                }
                JSONObject sdkAttr = makeSdkAttr();

                JSONObject tempAttr;
                if (this.attr == null) {
                    tempAttr = new JSONObject();
                } else {
                    tempAttr = ODExtraTool.formatJSONObject(this.attr, TimeZone.getDefault());
                }

                properties.put(KEY_EVENT_NAME, eventName);
                properties.put(KEY_EVENT_TYPE, eventType);
                // The constructor turns a null flag into an empty string, so amp_flag is left out
                // unless a non-empty flag was given.
                if (!TextUtils.isEmpty(ampFlag)) {
                    properties.put(KEY_AMP_FLAG, ampFlag);
                }
                properties.put(KEY_DEVICE_TIME, deviceTime);
                properties.put(KEY_SCHEMA_VERSION, schemaVersion);
                // 业务自定义数据attr
                properties.put(KEY_ATTR, tempAttr);
                // 事件发生的时间
                properties.put(KEY_CREATE_AT, createdAt);
                // 请求ID
                properties.put(KEY_REQUEST_ID, requestID);
                // 公共属性
                properties.put(KEY_COMMON_ATTR, ODExtraTool.formatJSONObject(commonAttr, TimeZone.getDefault()));
                // sdk_attr is built after calibration at the top of this method, so is_validated
                // reflects this call's result.
                properties.put(KEY_SDK_ATTR, ODExtraTool.formatJSONObject(sdkAttr, TimeZone.getDefault()));
            } else {
                // 已有属性：sdk_attr 尚未通过校验而本次校验通过时，补刷 sdk_attr 与 created_at
                JSONObject sdkAttr = properties.optJSONObject(KEY_SDK_ATTR);
                // A missing sdk_attr or an is_validated of 0 both count as not yet validated.
                boolean alreadyValidated = sdkAttr != null && sdkAttr.optInt(KEY_IS_VALIDATED, 0) != 0;
                // Refreshes only on the transition to valid: for example, a stored row with
                // is_validated 0 whose session now matches a calibration gets is_validated 1 and
                // the calibrated created_at.
                if (!alreadyValidated && valid) {
                    if (sdkAttr == null) {
                        // A stored row without sdk_attr gets a new one, using the
                        // autoIncreaseIdClient restored by the database constructor.
                        sdkAttr = makeSdkAttr();
                    }
                    applyDynamicSdkAttrFields(sdkAttr);
                    properties.put(KEY_SDK_ATTR, sdkAttr);
                    properties.put(KEY_CREATE_AT, createdAt);
                }
            }
        } catch (JSONException e) {
            // On an exception the partly filled properties object stays cached and is still
            // returned.
            ODLog.w("[OneData]", "getProperties 发生异常: " + e.getMessage());
        }
        return properties;
    }

    /**
     * 尝试用校准后的服务器时间重写 created_at。
     *
     * @return 已校验或本次校准成功时为 true，否则为 false
     */
    private boolean calibrateCreateAtTime() {
        // Once valid, created_at is never recalculated, so it stays stable across repeated reads.
        if (this.valid) {
            return true;
        }

        ODCalibratedTime calibrateTime = ODConfigPrivate.getInstance().getCalibrateTime();
        if (null == calibrateTime || !calibrateTime.getIsCalibrate()) {
            return false;
        }

        // Uptime values are compared only with a calibration snapshot taken in the same session.
        if (!this.sessionID.equals(ODConfigPrivate.getInstance().getSessionId())) {
            return false;
        }
        // Events with an externally supplied time store 0 here, so they never reach calibration.
        if (this.eventSysUpTime <= 0) {
            return false;
        }

        // Example: start server time 1,000,000, start mono 5,000, event uptime 7,500 gives elapsed
        // 2,500 and created_at 1,002,500; a negative elapsed means the event predates the snapshot
        // and is left unchanged.
        long elapsed = this.eventSysUpTime - calibrateTime.getStartSystemMono();
        if (elapsed < 0) {
            return false;
        }

        this.createdAt = calibrateTime.getStartServerTime() + elapsed;
        ODLog.d("[OneData]", String.format(Locale.US, "时间校准 [%s] → %d(%s)", eventName, createdAt,
                ODExtraTool.convertTimestampToDateTimeUTC(createdAt)));
        return true;
    }

    /**
     * 合并JSONObject
     *
     * @param originalJson original
     * @param newJson      new json
     */
    private void mergeProperties(JSONObject originalJson, JSONObject newJson) {
        // Copies every key of newJson into originalJson, overwriting existing keys; a null
        // argument is logged and skipped.
        if (originalJson == null || newJson == null) {
            ODLog.w("[OneData]",
                    "合并属性时发现空对象: target=" + (originalJson == null) + ", source=" + (newJson == null));
            return;
        }
        try {
            Iterator<String> iterator = newJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                originalJson.put(key, newJson.get(key));
            }
        } catch (JSONException e) {
            // An exception stops the copy partway, leaving earlier keys merged.
            ODLog.w("[OneData]", "mergeProperties 异常: " + e.getMessage());
        }
    }

    public long getID() {
        return ID;
    }

    public String getRequestID() {
        return requestID;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getEventName() {
        return eventName;
    }

    public String getSessionID() {
        return sessionID;
    }

    public long getEventSysUpTime() {
        return eventSysUpTime;
    }

    public boolean getValid() {
        return valid;
    }

    public boolean isImmediately() {
        return immediately;
    }

    /**
     * 返回实体类字符串
     *
     * @return String
     */
    @NonNull
    @Override
    public String toString() {
        // Builds and caches the payload and may recalibrate created_at, so printing an event
        // changes its state.
        return getProperties().toString();
    }

    /**
     * 内部创建 DataDescription
     *
     * @param builder builder
     */
    private DataDescription(Builder builder) {
        eventName = builder.eventName;
        eventType = builder.eventType;
        // Normalizes a null flag to an empty string.
        ampFlag = TextUtils.isEmpty(builder.ampFlag) ? "" : builder.ampFlag;
        // A positive device time marks an event whose time was supplied by the caller instead of
        // read now.
        boolean isExternalTimeEvent = builder.eventDeviceTimeMillis > 0;
        deviceTime = isExternalTimeEvent
                ? ODPresetDeviceInfo.getDeviceDate(builder.eventDeviceTimeMillis)
                : ODPresetDeviceInfo.getDeviceDate();
        schemaVersion = "2.0";
        attr = builder.attr;
        immediately = builder.immediately;
        commonSnapshot = builder.commonSnapshot;

        deviceId = ODPresetCommonProperties.getDeviceId();
        // Each built event gets a new random request id; rebuilt events keep the stored one.
        requestID = UUID.randomUUID().toString();

        // created_at
        // 当 eventDeviceTimeMillis > 0 时属于外部注入时间的事件，跳过单调时钟读取与本地时间校准。
        this.eventSysUpTime = isExternalTimeEvent ? 0L : SystemClock.elapsedRealtime();
        // sessionID and eventSysUpTime must be assigned before calibrateCreateAtTime runs below,
        // because it reads both.
        ODConfigPrivate config = ODConfigPrivate.getInstance();
        this.sessionID = config.getSessionId();
        if (isExternalTimeEvent) {
            // Valid only if a server time was supplied: eventTime(1000, 0) gives created_at 1000
            // and valid false, and with uptime 0 later calibration can never succeed.
            this.valid = builder.eventServerTimeMillis > 0;
            this.createdAt = this.valid ? builder.eventServerTimeMillis : builder.eventDeviceTimeMillis;
        } else {
            // On success calibration already set created_at; otherwise the wall clock is used.
            this.valid = calibrateCreateAtTime();
            if (!this.valid) {
                this.createdAt = System.currentTimeMillis();
            }
        }
        // Takes and advances the client counter for each built event.
        this.autoIncreaseIdClient = config.getLocalAndIncrementId();
    }

    /**
     * 从数据库中创建 DataDescription
     *
     * @param ID                  id
     * @param messages            属性 JSON
     * @param immediately         是否实时上报
     * @param sessionID           会话ID
     * @param eventSysUpTime      系统开机时间
     * @param valid               created_at 是否已完成时间戳校验
     */
    DataDescription(int ID, JSONObject messages, boolean immediately, String sessionID, long eventSysUpTime,
                    boolean valid) {
        this.ID = ID;
        properties = messages;
        this.immediately = immediately;
        this.commonSnapshot = null;
        this.deviceId = null;
        this.sessionID = sessionID;
        this.eventSysUpTime = eventSysUpTime;
        // Stored validity comes first, so the calibration below returns at once for rows that were
        // already validated.
        this.valid = valid;

        try {
            // getString and getLong throw on missing keys, aborting the rest of the parsing;
            // properties is still kept, but fields after the failure stay at defaults.
            eventName = messages.getString(KEY_EVENT_NAME);
            eventType = messages.getString(KEY_EVENT_TYPE);
            attr = messages.getJSONObject(KEY_ATTR);
            ampFlag = messages.optString(KEY_AMP_FLAG, "");
            // Missing device time and schema fall back to the literal string "null".
            deviceTime = messages.optString(KEY_DEVICE_TIME, "null");
            schemaVersion = messages.optString(KEY_SCHEMA_VERSION, "null");
            requestID = messages.getString(KEY_REQUEST_ID);
            createdAt = messages.getLong(KEY_CREATE_AT);
            // Calibration only updates the createdAt field here; the stored JSON is patched on the
            // next getProperties call.
            valid = calibrateCreateAtTime();

            // Restores the counter so a regenerated sdk_attr keeps the original value.
            if (messages.has(KEY_SDK_ATTR)) {
                JSONObject sdkAttr = messages.getJSONObject(KEY_SDK_ATTR);
                if (sdkAttr.has(KEY_AUTO_INCREASE_ID_CLIENT)) {
                    autoIncreaseIdClient = sdkAttr.getLong(KEY_AUTO_INCREASE_ID_CLIENT);
                }
            }
        } catch (JSONException e) {
            ODLog.w("[OneData]", "解析数据库数据失败: " + e.getMessage());
        }
    }

    /**
     * 创建 Builder
     *
     * @param eventName eventName
     * @param eventType eventType
     * @return Builder
     */
    public static Builder builder(String eventName, String eventType) {
        return new Builder(eventName, eventType);
    }

    /**
     * 创建 DataDescription 实例的 Builder 类
     */
    public static class Builder {
        /** 事件名称 */
        private final String eventName;
        /** 事件类型 */
        private final String eventType;
        /** 事件标记（amp端专用） */
        private String ampFlag;
        /** 附带属性 */
        private JSONObject attr;
        /** 是否立即上报 */
        private boolean immediately;
        /** 是否为 SDK 内部自动埋点 */
        private boolean sdkAutoTrack;

        /** 外部指定的设备时间（毫秒），0 表示使用当前时间 */
        private long eventDeviceTimeMillis;
        /**
         * Server time for an externally timed event; 0 means it is not known.
         */
        private long eventServerTimeMillis;

        /** 公共属性快照；可能为 null */
        private JSONObject commonSnapshot;

        /**
         * 通过 <code>eventName</code> 创建 Builder
         */
        public Builder(String eventName, String eventType) {
            this.eventName = eventName;
            this.eventType = eventType;
            this.eventDeviceTimeMillis = 0;
        }

        /**
         * A positive deviceMs switches the event to external time; see the constructor for how
         * serverMs decides validity.
         */
        public Builder eventTime(long deviceMs, long serverMs) {
            this.eventDeviceTimeMillis = deviceMs;
            this.eventServerTimeMillis = serverMs;
            return this;
        }

        /**
         * 事件标记 (amp端专用)
         *
         * @param ampFlag ampFlag
         * @return Builder
         */
        public Builder ampFlag(String ampFlag) {
            this.ampFlag = ampFlag;
            return this;
        }

        /**
         * 随事件携带的业务自定义 JSON 对象，由 {@link ODPropertyUtils#truncatedOverflowValues} 处理。
         * 未设置时最终发送的 {@code attr} 字段为空对象 {@code {}}。
         *
         * @param attr attr
         * @return Builder
         */
        public Builder params(JSONObject attr) {
            // Truncation happens when the attributes are set, not at build time.
            this.attr = ODPropertyUtils.truncatedOverflowValues(attr);
            return this;
        }

        /**
         * 公共属性快照：空占位的 key 会从公共属性中移除，其它值覆盖写入。
         *
         * @param snapshot snapshot
         * @return Builder
         */
        public Builder commonSnapshot(JSONObject snapshot) {
            this.commonSnapshot = snapshot;
            return this;
        }

        /**
         * 已废弃，不再使用。
         *
         * @noinspection DeprecatedIsStillUsed
         */
        @Deprecated
        public Builder moduleName(String moduleName) {
            // Kept for compatibility; ignores its argument.
            return this;
        }

        /**
         * 已废弃，不再使用。
         *
         * @noinspection DeprecatedIsStillUsed
         */
        @Deprecated
        public Builder pageName(String pageName) {
            // Kept for compatibility; ignores its argument.
            return this;
        }

        /**
         * 是否立即上报
         *
         * @param immediately immediately
         * @return Builder
         */
        public Builder immediately(boolean immediately) {
            this.immediately = immediately;
            return this;
        }

        /**
         * 由SDK内部自动调用
         *
         * @param sdkAutoTrack sdkAutoTrack
         * @return Builder
         */
        public Builder sdkAutoTrack(boolean sdkAutoTrack) {
            // Selects which SDK-state gate build applies.
            this.sdkAutoTrack = sdkAutoTrack;
            return this;
        }

        /**
         * 根据传入的属性，创建 DataDescription
         *
         * @return DataDescription
         */
        public DataDescription build() {
            // Every rejection returns null rather than throwing, so callers must check the result.
            ODConfigPrivate configPrivate = ODConfigPrivate.getInstance();

            if (configPrivate == null) {
                return null;
            }
            // Auto-tracked events only need the SDK initialized; other events need it started.
            if (sdkAutoTrack) {
                if (configPrivate.hasNotInitialized()) {
                    return null;
                }
            } else {
                if (configPrivate.hasNotStarted()) {
                    return null;
                }
            }
            if (!configPrivate.isEnabled()) {
                ODLog.d("[OneData]", "build 失败: SDK 未开启上报，丢弃事件 " + eventName);
                return null;
            }
            if (TextUtils.isEmpty(eventName)) {
                ODLog.e("[OneData]", "build 失败: eventName 不能为空");
                return null;
            }
            if (TextUtils.isEmpty(eventType)) {
                ODLog.e("[OneData]", "build 失败: eventType 不能为空");
                return null;
            }

            // 事件有效性检测
            if (!AutoTrackManager.hasEnableReport(eventName)) {
                ODLog.w("[OneData]", "自埋点事件被过滤: " + eventName);
                return null;
            }
            // key & value 校验
            if (!ODPropertyUtils.isValidEventOrPropertyName(eventName)) {
                ODLog.w("[OneData]", eventName + ": Event Name Is Invalid");
            }
            if (!ODPropertyUtils.isValidProperty(attr)) {
                ODLog.w("[OneData]", "埋点数据里面包含无效的key或value");
            }
            return new DataDescription(this);
        }
    }

}
