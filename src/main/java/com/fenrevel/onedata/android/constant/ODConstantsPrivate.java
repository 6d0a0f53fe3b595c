/*
 * Holds the SDK's shared constants: log tag, schema version, default sizes and intervals, event
 * names and types, crash parameter keys, server domains and paths, and manifest meta-data keys.
 * There are no methods and no state. ODExceptionHandler reads TAG, the app_crash name, the exit
 * event type and the three crash keys. Each static final String or primitive initialised with a
 * literal is a compile-time constant that Java copies into the classes using it, so changing a
 * value requires rebuilding those classes too.
 */
package com.fenrevel.onedata.android.constant;

public class ODConstantsPrivate {

    /**
     * Passed as the log tag to every ODLog call in ODExceptionHandler.
     */
    public static final String TAG = "[OneData]";

    /**
     * Kept as a String, not a number, so "2.0" keeps its trailing zero.
     */
    public static final String SCHEMA_VERSION = "2.0";

    /**
     * The four-character text "null", which is distinct from a Java null reference.
     */
    public static final String NULL_STR = "null";
    /**
     * A SimpleDateFormat-style pattern with millisecond precision, e.g. 2-digit hour of day and
     * 3-digit milliseconds.
     */
    public static final String OD_DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public static final String KEY_MAIN_PROCESS_NAME = "ODDefaultMainProcessName";
    public static final String KEY_MIN_DB_LIMIT = "ODDatabaseLimit";

    public static final int DEFAULT_MIN_DB_LIMIT = 10000;
    public static final int DEFAULT_FLUSH_SIZE = 50;
    public static final int DEFAULT_FLUSH_INTERVAL = 15000;
    public static final int DEFAULT_FLUSH_BULK_SIZE = 15;

    //最小发送条数
    public static final int MIN_SEND_SIZE = 5;

    public static final int ATTR_STRING_VALUE_BYTE_LIMIT = 1024;

    public static final String APP_FIRST_OPEN_EVENT_NAME = "first_open";

    public static final String APP_INACTIVE_EVENT_NAME = "inactive";
    public static final String APP_ACTIVE_SESSION_START_EVENT_NAME = "active_session_start";
    public static final String APP_BACKGROUND_LAUNCH_EVENT_NAME = "background_launch";

    //后台启动检测延迟
    public static final long BACKGROUND_LAUNCH_CHECK_DELAY = 3000L;

    public static final String APP_DEVICE_ENTER_EVENT_NAME = "device_enter";
    public static final String APP_FOCUS_IN_EVENT_NAME = "focus_in";
    public static final String APP_FOCUS_OUT_EVENT_NAME = "focus_out";
    public static final String APP_LAUNCH_START_EVENT_NAME = "app_launch_start";
    public static final String APP_LAUNCH_END_EVENT_NAME = "app_launch_end";

    public static final String APP_KILL_APP_EVENT_NAME = "kill_app";

    /**
     * ODExceptionHandler pairs this name with APP_END_EVENT_TYPE ("exit") rather than with an
     * event type of its own.
     */
    public static final String APP_CRASH_EVENT_NAME = "app_crash";

    public static final int DISK_FAIL_MEMORY_BATCH_SIZE = 50;

    /**
     * Three times DISK_FAIL_MEMORY_BATCH_SIZE (3 × 50 = 150).
     */
    public static final int DISK_FAIL_MEMORY_MAX_COUNT = 150;

    //总兜底 Worker 最大在飞数
    public static final int ASYNC_MAX_DISK_FAIL_INFLIGHT = 1;

    //立发 Worker 最大在飞数
    public static final int ASYNC_MAX_IMMEDIATE_INFLIGHT = 2;

    //定时 Worker 最大在飞数
    public static final int ASYNC_MAX_BATCH_INFLIGHT = 2;

    //立发积压时一次捞出批数上限
    public static final int ASYNC_IMMEDIATE_FLUSH_SIZE = 10;

    /**
     * An int, unlike NETWORK_RECOVERY_FLUSH_DELAY, which is a long with the same value, so callers
     * that need a long must widen this one.
     */
    public static final int ASYNC_IMMEDIATE_FLUSH_DELAY = 1000;

    //设备重新联网后等待再发的延迟
    public static final long NETWORK_RECOVERY_FLUSH_DELAY = 1000L;

    public static final String APP_SDK_SYSTEM_EVENT_TYPE = "sdk_sys";
    public static final String APP_INSTALL_EVENT_TYPE = "install";
    public static final String APP_LOGIN_EVENT_TYPE = "login";

    // 崩溃类型，作为 app_crash 事件 params 的 key
    public static final String CRASH_TYPE_KEY = "crash_type";

    /**
     * ODExceptionHandler puts the crashing exception's class name under this key.
     */
    public static final String CRASH_REASON_KEY = "crash_reason";

    /**
     * ODExceptionHandler puts the printed stack trace under this key, cut short if the whole
     * record line exceeds its length limit.
     */
    public static final String CRASH_DETAIL_KEY = "crash_detail";

    // SDK 自身日志事件
    public static final String OD_SDK_LOG_EVENT_NAME = "sdk_log";

    public static final int OD_TRACK_REMOVE_COUNT = 1000;

    //进程关闭
    public static final String APP_END_EVENT_TYPE = "exit";

    //服务端参数拉取失败后的重试延迟
    public static final long SERVER_CFG_RETRY_DELAY = 3000L;

    //sdk_log 事件类型
    public static final String OD_SDK_LOG_EVENT_TYPE = "onedata_sdk_log";

    //sdk_log 子类型：普通日志
    public static final String OD_SDK_LOG_SUB_TYPE_LOG = "log";

    //sdk_log 子类型：错误
    public static final String OD_SDK_LOG_SUB_TYPE_ERROR = "error";

    //默认服务器域名
    public static final String OD_SERVER_DOMAIN = "https://api.analytics.example";
    /**
     * Neither domain ends with a slash, and every OD_SERVER_URI_* path begins with one.
     */
    public static final String OD_SERVER_SANDBOX_DOMAIN = "https://api-sandbox.analytics.example";
    /**
     * The cfg path is under v2, while the two batch paths below are under v1.
     */
    public static final String OD_SERVER_URI_START = "/amp-udp-tracking/api/v2/server/cfg";
    public static final String OD_SERVER_URI_TRACK_IMD_BATCH = "/amp-udp-tracking/api/v1/realtime/batch";
    public static final String OD_SERVER_URI_TRACK_DEL_BATCH = "/amp-udp-tracking/api/v1/behavior/batch";

    //AndroidManifest.xml 配置项 Key
    public static final String META_APP_ID = "OneAnalyticsAppId";

    public static final String META_MODE = "OneAnalyticsMode";

    public static final String META_PROJECT_ID = "OneAnalyticsProjectId";
    public static final String META_SERVER_DOMAIN = "OneAnalyticsServerDomain";

    public static final String META_AUTO_TRACK_EVENT = "OneAnalyticsAutoTrackEvent";

    public static final String META_AUTO_INIT_ENABLED = "OneAnalyticsAutoInitEnabled";

    public static final String META_SOURCE_FLAG = "OneAnalyticsSourceFlag";

    public static final String META_SESSION_TIMEOUT_DURATION = "OneAnalyticsSessionTimeoutDuration";

}
