/*
 * Holds the SDK's process-wide configuration in a lazily created singleton, plus a static
 * auto-track mask that AutoTrackManager reads. Init must run first: it fixes the run mode, then
 * derives the server domain, the upload defaults, the combined id, the database limit and, in mode
 * 1, a pinned SSL factory. Later, updateConfigFromServerResult overwrites upload sizes and
 * intervals from the server's upload_cfg and feeds its timestamps to the shared ODCalibratedTime.
 * Event ids come from getLocalAndIncrementId, which syncs with the stored and database maxima once
 * per Init and then counts up in memory.
 */
package com.fenrevel.onedata.android.constant;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenrevel.onedata.android.ODConfig;
import com.fenrevel.onedata.android.autotrack.AutoTrackEvent;
import com.fenrevel.onedata.android.data.DataHandle;
import com.fenrevel.onedata.android.preference.ODPrefsHelper;
import com.fenrevel.onedata.android.preset.ODPresetCommonProperties;
import com.fenrevel.onedata.android.preset.ODPresetDeviceInfo;
import com.fenrevel.onedata.android.utils.ODCalibratedTime;
import com.fenrevel.onedata.android.utils.ODExtraTool;
import com.fenrevel.onedata.android.utils.ODLog;
import com.brivonix.cerpin.CertificatePinning;

import java.net.URI;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class ODConfigPrivate {
    // SDK操作模式配置
    private int mMode = 1; // 默认运行模式为生产模式

    // 服务端配置枚举
    public enum ServerConfigEnum {
        /**
         * These are single-bit flags tested with hasValue. None is 0, so hasValue(x, None) is true
         * for every x, because x & 0 equals 0.
         */
        None(0b0000000), Track(0b00000001), Debug(0b00000010);

        private final int value;

        ServerConfigEnum(int value) {
            this.value = value;
        }

        public static boolean hasValue(int configVal, ServerConfigEnum serverConfigEnum) {
            return (configVal & serverConfigEnum.getValue()) == serverConfigEnum.getValue();
        }

        public int getValue() {
            return value;
        }
    }

    // 单例实例
    private volatile static ODConfigPrivate ins = null;

    // 主进程名称
    private String mMainProcessName;

    // 会话标识符
    private String mSessionId;

    // 数据库容量限制
    private int mMinimumDatabaseLimit;

    // 证书校验使用的 SSLSocketFactory
    private SSLSocketFactory mSSLSocketFactory;

    // 上下文对象
    private Context mContext;

    // 服务器域名
    private String mServerDomain;

    private ODCalibratedTime mODCalibratedTime;

    // 上报来源
    private String mReportFrom;

    // 来源标识
    private String mSourceFlag;

    // 是否启用数据追踪
    private volatile boolean mIsEnabled = false;

    // 分组标识符（项目ID + APP ID）
    private String mCombineId;

    // APP应用ID
    private String mAppId;

    // 原始自动递增ID（当前最大值）
    private volatile long mAutoIncreaseId;

    // 数据库中的最大自增ID
    private volatile long mMaxAutoIncreaseIdFromDB;

    // 是否已初始化
    private volatile boolean mIsInitialized = false;

    // 是否已开始
    private volatile boolean mIsStarted = false;

    // 是否已从本地加载AutoIncreaseId
    private static boolean isSyncLocalAutoIncreaseId = false;

    // 即时上报时间间隔（毫秒）
    private int mImmediateUploadInterval;

    // 即时上报数据大小（条数）
    private int mImmediateUploadSize;

    // 延时上报时间间隔（毫秒）
    private int mUploadInterval;

    // 延时上报数据大小（条数）
    private int mUploadSize;

    /** SDK 自动追踪事件开关（位掩码，默认全开）。 */
    private static volatile int sAutoTrackEventMask = 0b1111111111;

    /**
     * 所有非 NONE/非 ALL 枚举常量的位或。
     * 掩码若含此集合以外的位，视为未定义位，按 ALL 处理。
     */
    private static final int DEFINED_AUTO_TRACK_BITS = definedAutoTrackBits();

    /**
     * Builds the mask from the enum constants. With the current constants it yields
     * 1+2+4+8+16+32+256+512 = 831, which leaves bits 64 and 128 undefined.
     */
    private static int definedAutoTrackBits() {
        int bits = 0;
        for (AutoTrackEvent e : AutoTrackEvent.values()) {
            if (e != AutoTrackEvent.NONE && e != AutoTrackEvent.ALL) {
                bits |= e.getValue();
            }
        }
        return bits;
    }

    /**
     * AutoTrackManager.hasEnableReport reads this on every check. The field is volatile, so a mask
     * set on another thread is seen by later reads.
     */
    public static int getAutoTrackEvent() {
        return sAutoTrackEventMask;
    }

    /**
     * ALL is checked first because its value 1023 includes the undefined bits 64 and 128 and would
     * otherwise be rejected. Any other value carrying an undefined bit, such as 64 or any negative
     * number, becomes 1023. A value of 0 stays 0 and blocks every mapped event.
     */
    static int normalizeAutoTrackEvent(int value) {
        if (value == AutoTrackEvent.ALL.getValue()) {
            return value;
        }
        int unknownBits = ~DEFINED_AUTO_TRACK_BITS;
        if ((value & unknownBits) != 0) {
            return AutoTrackEvent.ALL.getValue();
        }
        return value;
    }

    /**
     * 非法掩码回退为 {@link AutoTrackEvent#ALL}。
     *
     * @param autoTrackEvent 位掩码
     */
    public static void setAutoTrackEvent(int autoTrackEvent) {
        // Because the value is normalized before the write, the mask only ever holds 1023 or a
        // subset of the defined bits.
        int normalized = normalizeAutoTrackEvent(autoTrackEvent);
        if (normalized != autoTrackEvent) {
            ODLog.e("[OneData]", "autoTrackEvent 非法，含未定义位，可用位之和 " + DEFINED_AUTO_TRACK_BITS + "，按 ALL 处理: " + autoTrackEvent);
        }
        sAutoTrackEventMask = normalized;
    }

    // 获取单例实例
    public static ODConfigPrivate getInstance() {
        // This is double-checked locking. Because the field is volatile, other threads see the
        // instance once the locked inner check has assigned it.
        if (ins == null) {
            synchronized (ODConfigPrivate.class) {
                if (ins == null) {
                    ins = new ODConfigPrivate();
                }
            }
        }
        return ins;
    }

    // 初始化配置
    public void Init(ODConfig config) {
        // 保存应用上下文
        mContext = config.context.getApplicationContext();
        // 设置运行模式
        mMode = (config.mode == 0) ? 0 : 1;
        mReportFrom = "sdk_client";
        mSourceFlag = config.sourceFlag;
        // resolveServerDomain reads mMode, so the mode assignment must stay before this call. A
        // blank or invalid url falls back to the sandbox domain when mode is 0 and to the other
        // default otherwise.
        mServerDomain = resolveServerDomain(config.url);
        mAppId = config.appID;
        // projectID is prefixed to the app id below, so project "p1" with app "a9" gives
        // mCombineId "p1a9".
        String projectID = ODExtraTool.nonEmpty(config.projectID, "");
        mSessionId = ODPresetDeviceInfo.getSessionId();

        // These defaults hold until server config arrives: delayed upload at 15 items or 15000 ms,
        // and immediate upload at 10 items or 1000 ms.
        this.mUploadSize = 15;
        this.mUploadInterval = 15000;
        this.mImmediateUploadSize = 10;
        this.mImmediateUploadInterval = 1000;

        // 创建校准时间对象
        mODCalibratedTime = new ODCalibratedTime();
        // 组合项目ID和app id生成唯一标识
        mCombineId = projectID + config.appID;

        // 设置预设通用属性
        ODPresetCommonProperties.setInternalAppId(config.appID);

        // Exceptions here are swallowed. If one occurs before the limit is assigned,
        // mMinimumDatabaseLimit keeps its earlier value (0 on a first Init), which
        // getMinimumDatabaseLimit raises to 5000.
        try {
            // 获取主进程名称
            mMainProcessName = ODExtraTool.getMainProcessName(mContext);
            android.content.res.Resources resources = mContext.getResources();
            // 获取资源ID
            final String DATABASE_LIMIT = "ODDatabaseLimit";
            // getIdentifier returns 0 when the host app defines no integer resource with this
            // name, which selects the 10000 default.
            int resourceId = resources.getIdentifier(DATABASE_LIMIT, "integer", mContext.getPackageName());
            if (resourceId != 0) {
                // 设置数据库最小限制
                mMinimumDatabaseLimit = resources.getInteger(resourceId);
            } else {
                mMinimumDatabaseLimit = 10000;
            }
        } catch (final Exception e) {
            // 异常处理
        }
        // Forces the next getLocalAndIncrementId call to re-read the stored id and the database
        // maximum.
        isSyncLocalAutoIncreaseId = false;
        // Pinning is attempted only in mode 1. Any Throwable is logged and Init still completes,
        // leaving mSSLSocketFactory unchanged by this call.
        if (mMode == 1) {
            try {
                CertificatePinning.init(mContext);
                if (CertificatePinning.isInitialized()) {
                    setSSLSocketFactory(CertificatePinning.getSSLSocketFactory());
                }
            } catch (Throwable t) {
                ODLog.w("[OneData]", "证书校验初始化失败，退回默认 HTTPS: " + t);
            }
        }
    }

    // getter and setter

    public String getAppId() {
        return mAppId;
    }

    public ODCalibratedTime getCalibrateTime() {
        return this.mODCalibratedTime;
    }

    public String getCombineId() {
        return mCombineId;
    }

    // 获取应用上下文
    public Context getContext() {
        if (this.mContext == null) {
            Log.e("[OneData]", "getContext: context 为空");
        }

        return this.mContext;
    }

    /**
     * The domain never ends in a slash, so joining it with this path leaves exactly one slash at
     * the join.
     */
    public String getDelayBatchURL() {
        return this.getServerDomain() + "/amp-udp-tracking/api/v1/behavior/batch";
    }

    public String getImmediateBatchURL() {
        return this.getServerDomain() + "/amp-udp-tracking/api/v1/realtime/batch";
    }

    public int getImmediateUploadInterval() {
        return mImmediateUploadInterval;
    }

    public int getImmediateUploadSize() {
        return mImmediateUploadSize;
    }

    /**
     * The sync runs once per Init. It takes the larger of the stored id and
     * mMaxAutoIncreaseIdFromDB, and saves it back only when the database value is larger: stored
     * 40 and database 55 saves 55 and returns 56. Later increments stay in memory until
     * persistAutoIncreaseId writes them.
     */
    public long getLocalAndIncrementId() {
        if (!isSyncLocalAutoIncreaseId) {

            long lastId = ODPrefsHelper.getAutoIncreaseId(this.getContext());
            long maxIdFromDB = mMaxAutoIncreaseIdFromDB;
            mAutoIncreaseId = Math.max(lastId, maxIdFromDB);
            if (maxIdFromDB > lastId) {
                ODPrefsHelper.saveAutoIncreaseId(this.getContext(), mAutoIncreaseId);
            }
            isSyncLocalAutoIncreaseId = true;
        }
        return ++mAutoIncreaseId;
    }

    public String getMainProcessName() {
        return this.mMainProcessName;
    }

    /**
     * Floors the limit at 5000, so a resource value of 2000 yields 5000 while 20000 is returned
     * unchanged.
     */
    public int getMinimumDatabaseLimit() {
        return Math.max(this.mMinimumDatabaseLimit, 5000);
    }

    public String getReportFrom() {
        // A null or empty value is reported as the literal string "null", and getSourceFlag does
        // the same.
        if (TextUtils.isEmpty(mReportFrom)) {
            return "null";
        } else {
            return mReportFrom;
        }
    }

    public synchronized javax.net.ssl.SSLSocketFactory getSSLSocketFactory() {
        return mSSLSocketFactory;
    }

    public String getServerCfgURL() {
        return this.getServerDomain() + "/amp-udp-tracking/api/v2/server/cfg";
    }

    public String getServerDomain() {
        return this.mServerDomain;
    }

    public String getSessionId() {
        return this.mSessionId;
    }

    public String getSourceFlag() {
        if (TextUtils.isEmpty(mSourceFlag)) {
            return "null";
        } else {
            return mSourceFlag;
        }
    }

    public int getUploadInterval() {
        return this.mUploadInterval;
    }

    public int getUploadSize() {
        return this.mUploadSize;
    }

    // 检查是否已初始化
    public boolean hasNotInitialized() {
        if (mIsInitialized) {
            return false;
        } else {
            ODLog.w("[OneData]", "⚠️ SDK 未初始化，请先调用 startWithConfig() 或 开启自动初始化");
            return true;
        }
    }

    // start() 尚未执行：true = 需调用 startWithConfig()。
    // 区分提示：已自动 init 仅 start() 未执行 vs 从未 init。
    public boolean hasNotStarted() {
        // A started SDK passes at once. Otherwise hasNotInitialized logs its own warning when init
        // never happened, and only the initialized-but-not-started case reaches the second
        // warning, so one warning is logged per failed check.
        if (mIsStarted) {
            return false;
        }
        if (hasNotInitialized()) {
            return true;
        }
        ODLog.w("[OneData]",
                "SDK 已自动初始化，请调用 startWithConfig() 后再上报业务事件");
        return true;
    }

    // getter and setter
    public boolean isEnabled() {
        return mIsEnabled;
    }

    // 检查是否已初始化
    public boolean isInitialized() {
        return mIsInitialized;
    }

    // 检查是否为发布模式
    public boolean isRelease() {
        // Init stores every nonzero config mode as 1, so only mode 0 is non-release.
        return 1 == this.mMode;
    }

    // 检查是否已开始
    public boolean isStarted() {
        return mIsStarted;
    }

    public void persistAutoIncreaseId() {
        ODPrefsHelper.saveAutoIncreaseId(this.getContext(), mAutoIncreaseId);
    }

    public void setEnabled(boolean enabled) {
        this.mIsEnabled = enabled;
    }

    public void setInitialized(boolean isInitialized) {
        this.mIsInitialized = isInitialized;
    }

    /**
     * This value is read only during the one-time sync in getLocalAndIncrementId. It must be set
     * before the first id is drawn after Init, or it has no effect until the next Init.
     */
    public void setMaxAutoIncreaseIdFromDB(long id) {
        this.mMaxAutoIncreaseIdFromDB = id;
    }

    public void setSSLSocketFactory(javax.net.ssl.SSLSocketFactory sslSocketFactory) {
        this.mSSLSocketFactory = sslSocketFactory;
    }

    public void setStarted(boolean isStarted) {
        this.mIsStarted = isStarted;
    }

    /**
     * A response without a data object is ignored. upload_cfg is optional, and time calibration
     * runs either way. Each updater catches its own errors, so one malformed field does not stop
     * the others.
     */
    public void updateConfigFromServerResult(JSONObject serverResponse) {
        if (serverResponse == null) {
            ODLog.w("[OneData]", "updateConfigFromServerResponse: serverResponse is null");
            return;
        }

        try {
            JSONObject dataObj = serverResponse.optJSONObject("data");
            if (dataObj == null) {
                ODLog.e("[OneData]", "服务器响应中缺少data字段");
                return;
            }

            JSONObject uploadCfg = dataObj.optJSONObject("upload_cfg");
            if (uploadCfg != null) {
                updateUploadSize(uploadCfg);
                updateUploadInterval(uploadCfg);
                updateImmediateUploadSize(uploadCfg);
                updateImmediateUploadInterval(uploadCfg);

            } else {
                ODLog.d("[OneData]", "服务器未返回upload_cfg配置，使用默认值");
            }

            handleTimeCalibration(dataObj, serverResponse);
        } catch (Exception e) {
            ODLog.w("[OneData]", "处理服务器响应时出错: " + e.getMessage());
        }
    }

    /**
     * Trims the input and strips every trailing slash. It then requires an absolute URI with an
     * http or https scheme (compared case-insensitively) and a non-empty host. Any failure returns
     * null, which triggers the default. A string made only of slashes becomes empty, and a bare
     * host without a scheme fails the scheme check. The trimmed string itself is returned, so any
     * port or path it carries is kept.
     */
    private String normalizeServerDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return null;
        }

        String normalized = domain.trim();
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }

        if (normalized.isEmpty()) {
            return null;
        }

        // 必须为带 scheme 与 host 的绝对 URI
        try {
            URI uri = new URI(normalized);
            String scheme = uri.getScheme() == null
                    ? ""
                    : uri.getScheme().toLowerCase(Locale.US);
            if (!"https".equals(scheme) && !"http".equals(scheme)) {
                ODLog.e("[OneData]",
                        "⚠️ 自定义服务器域名非法(需 http(s)://host)，已回退默认域名: " + domain);
                return null;
            }
            if (TextUtils.isEmpty(uri.getHost())) {
                ODLog.e("[OneData]",
                        "⚠️ 自定义服务器域名非法(需 http(s)://host)，已回退默认域名: " + domain);
                return null;
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "⚠️ 自定义服务器域名解析失败，已回退默认域名: " + domain);
            return null;
        }

        return normalized;
    }

    private String resolveServerDomain(String domain) {
        String normalized = normalizeServerDomain(domain);
        if (normalized != null) {
            return normalized;
        }
        return mMode == 0
                ? "https://api-sandbox.tracking.example"
                : "https://api.tracking.example";
    }

    private void handleTimeCalibration(JSONObject dataObj, JSONObject serverResponse) {
        try {
            // ts arrives in seconds and is converted to milliseconds. ts, rd_end and rt are
            // required, and a missing one throws before calibration, so no diagnostic is recorded.
            // rd_begin is optional and defaults to 0.
            long serverTime = dataObj.getLong("ts") * 1000;
            long responseMono = serverResponse.getLong("rd_end");
            long networkDelay = serverResponse.getLong("rt");
            int calibrationResult = mODCalibratedTime.calibrateServerTime(serverTime, responseMono, networkDelay);

            long rdBegin = serverResponse.optLong("rd_begin", 0);
            boolean calibrationSuccess = (calibrationResult == 0);
            // Result 0 means ok and 1 means already_calibrated. Any other code is reported as
            // mono_invalid.
            String reason = calibrationResult == 0 ? "ok" : (calibrationResult == 1 ? "already_calibrated" : "mono_invalid");
            String diag = "calibrate_diag|ok=" + (calibrationSuccess ? 1 : 0)
                    + "|reason=" + reason
                    + "|rd=" + networkDelay
                    + "|rd_begin=" + rdBegin
                    + "|rd_end=" + responseMono
                    + "|startMono=" + mODCalibratedTime.getStartSystemMono()
                    + "|responseEndMono=" + responseMono
                    + "|gotServerTime=" + (serverTime / 1000)
                    + "|startServerTime=" + mODCalibratedTime.getStartServerTime();
            // Every attempt that reaches this point is tracked as an SDK log event, whether or not
            // it succeeded.
            DataHandle.getInstance(getContext()).trackSDKLog(diag, "calibrate_diag");
            ODLog.d("[OneData]", "⚠️ 校时详情: " + diag);

            if (calibrationSuccess) {
                ODLog.d("[OneData]", "✅ 已校时");
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "时间校准失败: " + e.getMessage());
        }
    }



    private boolean isValidUploadInterval(int interval) {
        return interval > 0;
    }

    private boolean isValidUploadSize(int size) {
        return size > 0;
    }

    /**
     * Server intervals arrive in seconds, so a realtime_upload_interval of 2 becomes 2000 ms. A
     * value of zero or less is skipped without a log here, unlike the delayed-upload updaters.
     */
    private void updateImmediateUploadInterval(JSONObject uploadCfg) {
        try {
            if (uploadCfg.has("realtime_upload_interval")) {
                int newInterval = uploadCfg.getInt("realtime_upload_interval");
                if (isValidUploadInterval(newInterval)) {
                    mImmediateUploadInterval = newInterval * 1000;
                    ODLog.d("[OneData]", "服务器配置-realtime_upload_interval更新成功: " + mImmediateUploadInterval + "ms");
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "服务器配置-更新realtime_upload_interval时出错: " + e.getMessage());
        }
    }

    private void updateImmediateUploadSize(JSONObject uploadCfg) {
        try {
            if (uploadCfg.has("realtime_upload_size")) {
                int newSize = uploadCfg.getInt("realtime_upload_size");
                if (isValidUploadSize(newSize)) {
                    mImmediateUploadSize = newSize;
                    ODLog.d("[OneData]", "服务器配置-realtime_upload_size更新成功: " + mImmediateUploadSize);
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "服务器配置-更新realtime_upload_size时出错: " + e.getMessage());
        }
    }

    /**
     * An upload_interval of 30 becomes 30000 ms. Zero or less keeps the current value, which is
     * 15000 ms after Init.
     */
    private void updateUploadInterval(JSONObject uploadCfg) {
        try {
            if (uploadCfg.has("upload_interval")) {
                int newInterval = uploadCfg.getInt("upload_interval");
                if (isValidUploadInterval(newInterval)) {
                    mUploadInterval = newInterval * 1000;
                    ODLog.d("[OneData]", "服务器配置-upload_interval更新成功: " + mUploadInterval + "ms");
                } else {
                    ODLog.w("[OneData]", "服务器配置-upload_interval无效: " + newInterval + ", 使用默认值: " + mUploadInterval);
                }
            } else {
                ODLog.d("[OneData]", "服务器配置-没有配置upload_interval，使用默认值: " + mUploadInterval);
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "服务器配置-更新upload_interval时出错: " + e.getMessage());
        }
    }

    /**
     * Sizes are item counts, used without any seconds conversion. Zero or less keeps the current
     * size, which is 15 after Init.
     */
    private void updateUploadSize(JSONObject uploadCfg) {
        try {
            if (uploadCfg.has("upload_size")) {
                int newSize = uploadCfg.getInt("upload_size");
                if (isValidUploadSize(newSize)) {
                    mUploadSize = newSize;
                    ODLog.d("[OneData]", "服务器配置-upload_size更新成功: " + mUploadSize);
                } else {
                    ODLog.w("[OneData]", "服务器配置-upload_size无效: " + newSize + ", 使用默认值: " + mUploadSize);
                }
            } else {
                ODLog.d("[OneData]", "服务器配置-没有配置upload_size，使用默认值: " + mUploadSize);
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "服务器配置-更新upload_size时出错: " + e.getMessage());
        }
    }
}
