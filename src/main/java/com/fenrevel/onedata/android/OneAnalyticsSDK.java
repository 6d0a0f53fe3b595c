/*
 * Acts as the SDK's single entry point. Static setters fill preset and custom common properties,
 * and they can run before start. startWithConfig initializes the SDK once under the instance lock.
 * That wires DataHandle, session and network callbacks and Activity lifecycle callbacks, then
 * requests the server config and queues the startup events. Every track variant builds a
 * DataDescription and hands it to ODTrackTaskManager, whose task calls dispatchEvent: events are
 * stored only until calibrated time exists, then saved for batch or flushed at once. The server
 * config response decides whether reporting stays enabled. If it is disabled, lifecycle callbacks
 * are unregistered and the session is invalidated on the task thread.
 */
package com.fenrevel.onedata.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenrevel.onedata.android.autotrack.AutoTrackEvent;
import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.crash.ODExceptionHandler;
import com.fenrevel.onedata.android.data.DataDescription;
import com.fenrevel.onedata.android.data.DataHandle;
import com.fenrevel.onedata.android.debug.ODLiveDebugManager;
import com.fenrevel.onedata.android.error.ODErrorTips;
import com.fenrevel.onedata.android.gray.GrayManager;
import com.fenrevel.onedata.android.lifecycle.ODAppLifeCycleManager;
import com.fenrevel.onedata.android.preference.ODPrefsHelper;
import com.fenrevel.onedata.android.preset.ODCustomCommonProperties;
import com.fenrevel.onedata.android.preset.ODPresetCommonProperties;
import com.fenrevel.onedata.android.preset.ODPresetDeviceInfo;
import com.fenrevel.onedata.android.preset.ODPresetTecInfo;
import com.fenrevel.onedata.android.session.ODActiveSessionManager;
import com.fenrevel.onedata.android.tasks.ODTrackTaskManager;
import com.fenrevel.onedata.android.utils.ODCalibratedTime;
import com.fenrevel.onedata.android.utils.ODCallback;
import com.fenrevel.onedata.android.utils.ODExtraTool;
import com.fenrevel.onedata.android.utils.ODFPSMonitor;
import com.fenrevel.onedata.android.utils.ODLog;
import com.fenrevel.onedata.android.utils.ODProcessUtil;
import com.fenrevel.onedata.android.utils.ODPropertyUtils;
import com.fenrevel.onedata.android.utils.ODSystemInformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneAnalyticsSDK — SDK 主入口
 *
 * <h2>职责</h2>
 * 提供公共 API、管理 SDK 生命周期、调度上报任务；数据的入库与上报由 {@link DataHandle} 负责。
 *
 * <h2>单例模式</h2>
 * 使用线程安全懒加载（Double Check Locking），通过 {@link #sharedInstance()} 获取实例。
 *
 * <h2>核心功能</h2>
 * <ul>
 *   <li>{@link #startWithConfig(ODConfig)} / {@link #startWithAppId} — 初始化 SDK</li>
 *   <li>{@link #track(String, String, JSONObject)} — 自定义事件埋点</li>
 *   <li>{@link #trackImmediately} — 实时上报事件</li>
 *   <li>{@link #trackAmp} — 带 ampFlag 的事件</li>
 *   <li>{@link #trackBusiness} — 业务事件</li>
 *   <li>{@link #login(String)} / {@link #logout()} — 账号登录态管理</li>
 *   <li>{@link #setCommonProperties(JSONObject)} — 设置公参</li>
 *   <li>{@link #flushAll()} — 手动触发冲刷</li>
 *   <li>{@link #enableAutoTrack(AutoTrackEvent)} — 启用自埋点事件</li>
 * </ul>
 *
 * <h2>自埋点事件</h2>
 * SDK 启动时自动上报 {@code first_open} 和 {@code device_enter} 事件。
 *
 * @see DataHandle
 * @see com.fenrevel.onedata.android.data.DataDescription
 * @see com.fenrevel.onedata.android.constant.ODConfigPrivate
 */
public class OneAnalyticsSDK implements IOneAnalyticsAPI {

    /**
     * Volatile is needed for the double-checked locking in sharedInstance, so another thread never
     * sees a half-constructed instance.
     */
    private static volatile OneAnalyticsSDK ins = null;

    /** 客户端配置实例（单例，整个进程共享） */
    private ODConfigPrivate mConfig;

    /** 应用生命周期管理器 */
    private ODAppLifeCycleManager mLifecycleManager;

    /** 应用生命周期监听器 */
    private ODAppLifeCycleListener mAppLifeCycleListener;

    /** 数据处理器，负责入库与上报调度 */
    private DataHandle dataHandle = null;

    /**
     * Protected so that normal callers go through sharedInstance while subclasses can still
     * construct it.
     */
    protected OneAnalyticsSDK() {
    }

    // region Static Configuration Methods

    /**
     * 设置 App Store ID
     *
     * @param appStoreId 应用商店 ID
     */
    public static void setAppStoreId(String appStoreId) {
        // Static and independent of start state, so it can be called before startWithConfig, like
        // the other static setters here.
        ODPresetCommonProperties.setStoreID(appStoreId);
    }

    /**
     * 设置 Appsflyer ID
     *
     * @param appsflyerId Appsflyer 归因 ID
     */
    public static void setAppsflyerId(String appsflyerId) {
        ODPresetDeviceInfo.setAppsflyerId(appsflyerId);
    }

    /**
     * 设置公共属性
     *
     * @param commonProperties 公共属性 JSON 对象
     */
    public static void setCommonProperties(JSONObject commonProperties) {
        // A null object is ignored silently, with no log.
        if (commonProperties == null) {
            return;
        }
        // Only objects accepted by ODPropertyUtils.isValidProperty are stored; others are dropped
        // without a message. Exceptions are logged and swallowed. Unlike setSuperProperties, this
        // has no started or enabled check.
        try {
            if (ODPropertyUtils.isValidProperty(commonProperties)) {
                ODCustomCommonProperties.setCustomCommonProperties(commonProperties);
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "setCommonProperties 异常: " + e.getMessage());
        }
    }

    /**
     * 设置设备 ID（调用 startWithConfig 之前）
     *
     * @param deviceId 设备唯一标识符
     */
    public static void setDeviceId(String deviceId) {
        // trackStartupEvents checks this value when its task runs. If it is still unset,
        // first_open and device_enter go out without device_id and an OD_CLIENT_DEVICE_ID_MISSING
        // error is tracked, so call this before startWithConfig.
        ODPresetCommonProperties.setDeviceId(deviceId);
    }

    /**
     * 设置下载渠道 ID
     *
     * @param downloadChannelId 下载渠道标识符
     */
    public static void setDownloadChannelId(String downloadChannelId) {
        ODPresetCommonProperties.setDownloadChannelId(downloadChannelId);
    }

    /**
     * 设置热更版本号
     *
     * @param hotVersion 热更版本号
     */
    public static void setHotVersion(String hotVersion) {
        ODPresetCommonProperties.setHotVersion(hotVersion);
    }

    /**
     * 设置实时调试浮动球开关
     *
     * @param enable true 开启调试悬浮球，false 关闭
     */
    public static void setLiveDebugEnabled(boolean enable) {
        // startWithConfig calls showFloatingBallIfNeeded once, at the end of a successful start.
        ODLiveDebugManager.getInstance().setFloatingBallEnabled(enable);
    }

    /**
     * 自定义日志等级
     *
     * @param logLevel 日志等级（大于 0 开启日志，否则关闭）
     */
    public static void setLogLevel(int logLevel) {
        // Only the sign matters: any positive value turns ODLog on, and zero or a negative value
        // turns it off. For example, 1 and 5 behave the same.
        ODLog.setEnableLog(logLevel > 0);
    }

    /**
     * 设置插件版本
     *
     * @param pluginVersion 插件版本号
     */
    public static void setPluginVersion(String pluginVersion) {
        ODPresetCommonProperties.setPluginVersion(pluginVersion);
    }

    /**
     * 设置会话超时时长
     *
     * @param durationMs 超时时长
     */
    public static void setSessionTimeoutDuration(long durationMs) {
        // Passed through unchanged; zero or negative values are not checked here.
        ODActiveSessionManager.setSessionTimeoutDuration(durationMs);
    }

    /**
     * 设置统一设备标识符
     *
     * @param uniqueDeviceId 统一设备标识符
     */
    public static void setUniqueDeviceId(String uniqueDeviceId) {
        ODPresetCommonProperties.setUniqueDeviceId(uniqueDeviceId);
    }

    /**
     * 设置访客 ID
     *
     * @param visitorId 访客 ID
     */
    public static void setVisitorId(String visitorId) {
        ODPresetCommonProperties.setVisitorId(visitorId);
    }

    /**
     * 获取 SDK 实例（懒加载单例）
     *
     * @return OneAnalyticsSDK 单例实例
     */
    public static OneAnalyticsSDK sharedInstance() {
        // The first check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two racing threads from each creating one.
        if (ins == null) {
            synchronized (OneAnalyticsSDK.class) {
                if (ins == null) {
                    ins = new OneAnalyticsSDK();
                }
            }
        }
        return ins;
    }

    /**
     * 获取 SDK 版本号
     *
     * @return SDK 版本号
     */
    public static String version() {
        return ODPresetCommonProperties.sdkVersion();
    }

    // endregion

    // region Static Configuration Methods

    /**
     * 启用自埋点上报
     *
     * @param event 自动跟踪事件类型，为 null 时使用 {@link AutoTrackEvent#ALL}
     */
    public static void enableAutoTrack(AutoTrackEvent event) {
        // A null argument selects ALL. initWithConfig reads this value once to decide whether to
        // install the crash handler, so setting APP_CRASH after initialization does not install it
        // there.
        int events = event != null ? event.getValue() : AutoTrackEvent.ALL.getValue();
        ODConfigPrivate.setAutoTrackEvent(events);
    }

    // endregion

    // region Init / Start

    /**
     * 启动 SDK
     * <p>
     * 验证配置参数，执行初始化，并上报 {@code first_open} 和 {@code device_enter} 自埋点事件。
     *
     * @param config SDK 配置对象
     */
    public void startWithConfig(ODConfig config) {
        // Uses the same instance lock as preInitWithConfig and handleResponse. The nested
        // preInitWithConfig call re-enters it on the same thread.
        synchronized (OneAnalyticsSDK.this) {
            mConfig = ODConfigPrivate.getInstance();
            // The started flag makes a second call a logged no-op, so startup events are not
            // queued twice.
            if (mConfig.isStarted()) {
                ODLog.w("[OneData]", "重复初始化");
                return;
            }

            // If preInitWithConfig has already run, the config passed here is not applied again.
            // It is then used only to attach an Activity context.
            if (!mConfig.isInitialized()) {
                ODLog.d("[OneData]", "手动初始化");
                // On failure the started flag stays false, so a later call can try again.
                if (!preInitWithConfig(config, false)) {
                    return;
                }
            }

            // 初始化完成后上报启动相关事件
            trackStartupEvents();

            // 将当前 Activity 附加到生命周期管理器（若传入的是 Activity）
            attachCurrentActivityToLifecycle(config);

            // Set after the startup events are queued. login, logout and setSuperProperties return
            // early until this flag is true.
            mConfig.setStarted(true);

            // Summarizes the effective configuration, including the resolved device id, in one
            // debug log entry.
            String startInfo = String.format(
                    "初始化成功:\nSDKVersion：%s\napp_id：%s\nsource_flag：%s\nserver_url: %s\nmode：%s\ndevice_id：%s",
                    ODPresetCommonProperties.sdkVersion(),
                    mConfig.getCombineId(),
                    mConfig.getSourceFlag(),
                    mConfig.getServerDomain(),
                    mConfig.isRelease() ? "release" : "debug",
                    ODPresetCommonProperties.getDeviceId()
            );
            ODLog.d("[OneData]", startInfo);

            // 初始化完成后展示实时调试浮动球
            ODLiveDebugManager.getInstance().showFloatingBallIfNeeded(null);
        }
    }

    /**
     * 启动 SDK（废弃，建议使用 {@link #startWithConfig(ODConfig)}）
     */
    @Deprecated
    public void startWithAppId(Context context, String projectID, String appID, String sourceFlag, String url, int mode) {
        // Copies the positional arguments into a fresh ODConfig and follows the same path as
        // startWithConfig, including its checks.
        ODConfig config = new ODConfig();
        config.context = context;
        config.projectID = projectID;
        config.appID = appID;
        config.sourceFlag = sourceFlag;
        config.url = url;
        config.mode = mode;
        startWithConfig(config);
    }

    /**
     * 预初始化（内部使用）
     *
     * @param config            SDK 配置对象
     * @param isMainApplication 为 true 时上报 app_launch_start，并在首个 Activity 创建后上报 app_launch_end
     * @return 初始化是否成功
     */
    boolean preInitWithConfig(ODConfig config, boolean isMainApplication) {
        // Runs under the instance lock, so concurrent calls from startWithConfig and elsewhere
        // initialize at most once.
        synchronized (OneAnalyticsSDK.this) {
            mConfig = ODConfigPrivate.getInstance();
            // Idempotent: once initialized it returns true without applying the new config or the
            // isMainApplication events.
            if (mConfig.isInitialized()) {
                return true;
            }
            // The flag is set before the work and cleared on any false result or exception, so a
            // failed attempt leaves the SDK uninitialized and retryable.
            mConfig.setInitialized(true);
            try {
                if (!initWithConfig(config)) {
                    mConfig.setInitialized(false);
                    return false;
                }
                // app_launch_start is queued on the task thread as an immediate install event that
                // carries auto_device_id.
                if (isMainApplication) {
                    JSONObject props = new JSONObject();
                    props.put("launch_source", "main_app");
                    props.put("auto_device_id", ODPresetCommonProperties.getAutoDeviceId());
                    autoTrackInTrackTask("app_launch_start", "install", true, props);

                    // Hooks the first Activity creation so the matching app_launch_end is reported
                    // through trackLaunchEnd.
                    mLifecycleManager.setOnFirstActivityCreated(this::trackLaunchEnd);
                }
                return true;
            } catch (Exception e) {
                mConfig.setInitialized(false);
                ODLog.w("[OneData]", "初始化失败：" + e.getMessage());
                return false;
            }
        }
    }

    /**
     * 核心初始化逻辑（内部使用）
     *
     * @param config SDK 配置对象
     * @return 初始化是否成功
     */
    private boolean initWithConfig(ODConfig config) {
        // A null config or one that fails ODConfig.verify stops initialization before any state is
        // touched.
        if (!verifyInitParam(config)) {
            return false;
        }

        // 仅主进程允许初始化
        if (!ODExtraTool.isMainProcess(config.context)) {
            ODLog.w("[OneData]", "非主进程，不初始化 SDK");
            return false;
        }

        // mConfig must take the config first; the following steps read the context back from it.
        mConfig.Init(config);
        // dataHandle is assigned only here. Track and flush tasks dereference it, and
        // dispatchEvent's catch turns a call made before initialization into a logged warning.
        dataHandle = DataHandle.getInstance(mConfig.getContext());
        // Reporting is enabled locally right away; handleResponse may turn it off once the server
        // switch arrives.
        mConfig.setEnabled(true);
        // When the network becomes available, a flush is queued with isVariable set to true,
        // unlike the public flushAll.
        ODSystemInformation.getInstance(mConfig.getContext()).setNetworkAvailableListener(
                () -> flushAll(true)
        );
        // Session callbacks: a new session reports active_session_start, and an ended one reports
        // inactive with its duration.
        ODActiveSessionManager.getInstance().init(
                this::trackSessionStart,
                this::trackInactive
        );

        // 注册 Activity 生命周期回调
        mLifecycleManager = new ODAppLifeCycleManager();
        // The listener holds this SDK instance and receives lifecycle events forwarded by the
        // manager.
        mAppLifeCycleListener = new ODAppLifeCycleListener(this);
        mLifecycleManager.setIAppLifeCycle(mAppLifeCycleListener);
        ((Application) mConfig.getContext().getApplicationContext())
                .registerActivityLifecycleCallbacks(mLifecycleManager);

        // Runs after lifecycle registration, because reportByImportance asks the manager whether
        // an Activity has started.
        reportBackgroundLaunchIfNeeded();

        // 请求服务器配置
        fetchServerCfg();

        // Started unconditionally during initialization, independent of the server switch.
        ODFPSMonitor.getInstance().start();
        ODPresetTecInfo.registerLightSensor(mConfig.getContext());

        // The crash handler is installed only when the APP_CRASH bit is set. A null from
        // getInstance is tolerated by skipping installation.
        if (AutoTrackEvent.hasValue(ODConfigPrivate.getAutoTrackEvent(), AutoTrackEvent.APP_CRASH)) {
            ODExceptionHandler exceptionHandler = ODExceptionHandler.getInstance(mConfig.getContext());
            if (exceptionHandler != null) {
                exceptionHandler.initExceptionHandler();
            }
        } else {
            ODLog.d("[OneData]", "未开启自埋点，不初始化异常处理");
        }

        return true;
    }

    /**
     * 验证初始化参数（内部使用）
     *
     * @param config SDK 配置对象
     * @return 参数是否合法
     */
    boolean verifyInitParam(ODConfig config) {
        // A null config is logged as an error and rejected before verify is called.
        if (config == null) {
            ODLog.e("[OneData]", "⚠️配置不能为空");
            return false;
        }

        return config.verify();
    }

    /**
     * 挂载当前 Activity，加入生命周期分发
     */
    private void attachCurrentActivityToLifecycle(ODConfig config) {
        // Guards against a config or context that is missing when this runs after a successful
        // start.
        if (config == null || config.context == null) {
            return;
        }
        // Only an Activity context is attached, so a start made from an Activity still gets its
        // lifecycle dispatched. An Application context is skipped.
        if (config.context instanceof Activity) {
            mLifecycleManager.attachCurrentActivity((Activity) config.context);
        }
    }

    // endregion

    // region Core Track Methods

    /**
     * 跟踪自定义事件
     *
     * @param key       事件标识
     * @param eventType 事件类型
     * @param params    事件自定义属性
     */
    @Override
    public void track(String key, String eventType, JSONObject params) {
        // No ampFlag is set and immediately is left at the builder's default.
        DataDescription description = DataDescription.builder(key, eventType)
                .params(params)
                .build();
        track(description);
    }

    /**
     * 冲刷本地缓存
     */
    public void flushAll() {
        // The public flush always passes false for isVariable; only the network listener passes
        // true.
        flushAll(false);
    }

    /**
     * 内部冲刷方法，仅在时间已校准时执行
     *
     * @param isVariable 透传给 {@link DataHandle#flushAll} 的标志
     */
    private void flushAll(boolean isVariable) {
        // The enabled check runs on the caller thread. The calibration check runs later, inside
        // the task.
        if (!ODConfigPrivate.getInstance().isEnabled()) {
            return;
        }
        ODTrackTaskManager.getInstance().executeTask(() -> {
            ODCalibratedTime calibrateTime = mConfig.getCalibrateTime();
            // Without calibrated time the flush is skipped silently, and stored events wait for
            // handleResponse to calibrate and flush them.
            if (calibrateTime != null && calibrateTime.getIsCalibrate()) {
                dataHandle.flushAll(mConfig.getCombineId(), isVariable);
            }
        });
    }

    /** 判断 SDK 是否未初始化 */
    boolean hasNotInit() {
        return ODConfigPrivate.getInstance().hasNotInitialized();
    }

    // endregion

    // region SDK State Checks

    /** 判断 SDK 是否已被禁用 */
    private boolean hasDisabled() {
        // Treats a missing config as disabled too. It logs through android.util.Log directly
        // rather than ODLog.
        if (mConfig == null || !mConfig.isEnabled()) {
            Log.w("[OneData]", "⚠️ 埋点上报已关闭");
            return true;
        }
        return false;
    }

    /** 判断 SDK 是否尚未启动 */
    private boolean hasNotStarted() {
        return ODConfigPrivate.getInstance().hasNotStarted();
    }

    // endregion

    // region User Login / Logout

    /**
     * 用户登录
     *
     * @param accountId 用户的业务层账号 ID
     */
    @Override
    public void login(String accountId) {
        // Forwards with a null oneDataId, which the two-argument overload ignores.
        login(null, accountId);
    }

    /**
     * 用户登录（废弃，第一个参数被忽略）
     *
     * @param oneDataId 未使用
     * @param accountId 用户的业务层账号 ID
     */
    @Deprecated
    public void login(String oneDataId, String accountId) {
        // Takes effect only after a successful start and while reporting is enabled; otherwise it
        // returns silently or logs.
        if (hasNotStarted()) {
            return;
        }
        if (hasDisabled()) {
            return;
        }
        // An empty or null accountId leaves the current user id unchanged and only logs at debug
        // level.
        if (!TextUtils.isEmpty(accountId)) {
            ODPresetCommonProperties.setUserId(accountId);
        } else {
            ODLog.d("[OneData]", "userId Invalidated");
        }
    }

    /**
     * 用户登出，清空账号 ID
     */
    @Override
    public void logout() {
        if (hasNotStarted()) {
            return;
        }
        if (hasDisabled()) {
            return;
        }
        // Stores the literal text "null", not a Java null, as the user id.
        ODPresetCommonProperties.setUserId("null");
    }

    // endregion

    // region Common Properties

    /**
     * 设置全局公共属性（需 SDK 已启动且未禁用）
     *
     * @param commonProperties 公共属性 JSON 对象
     */
    @Override
    @Deprecated
    public void setSuperProperties(JSONObject commonProperties) {
        // Unlike the static setCommonProperties, this requires the SDK to be started and enabled.
        if (hasNotStarted()) {
            return;
        }
        if (hasDisabled()) {
            return;
        }
        if (commonProperties == null) {
            return;
        }
        try {
            if (ODPropertyUtils.isValidProperty(commonProperties)) {
                ODCustomCommonProperties.setCustomCommonProperties(commonProperties);
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "setSuperProperties 异常: " + e.getMessage());
        }
    }

    // endregion

    // region Event Tracking Variants

    /**
     * 埋点上报（废弃，ext、extBool 参数被忽略）
     *
     * @param key         事件标识
     * @param eventType   事件类型
     * @param ampFlag     ampFlag 标识
     * @param params      事件自定义属性
     * @param immediately 是否立即上报
     */
    @Deprecated
    public void track(String key, String eventType, @Nullable String ampFlag, @Nullable String ext,
                      @Nullable String extBool, @Nullable JSONObject params, boolean immediately) {
        // The ext and extBool arguments are dropped before delegating.
        track(key, eventType, ampFlag, params, immediately);
    }

    /**
     * 跟踪自定义事件（完整参数）
     *
     * @param key         事件标识
     * @param eventType   事件类型
     * @param ampFlag     ampFlag 标识
     * @param params      事件自定义属性
     * @param immediately 是否立即上报
     */
    public void track(String key, String eventType, @Nullable String ampFlag, @Nullable JSONObject params,
                      boolean immediately) {
        // Unlike trackAmp, a null or empty ampFlag is accepted here.
        DataDescription description = DataDescription.builder(key, eventType)
                .ampFlag(ampFlag)
                .params(params)
                .immediately(immediately)
                .build();
        track(description);
    }

    /**
     * 带 ampFlag 的事件上报（废弃，ext、extBool 参数被忽略）
     *
     * @param key         事件标识
     * @param eventType   事件类型
     * @param ampFlag     ampFlag 标识，不能为空
     * @param params      事件自定义属性
     * @param immediately 是否立即上报
     */
    @Deprecated
    public void trackAmp(String key, String eventType, String ampFlag, @Nullable String ext, @Nullable String extBool,
                         @Nullable JSONObject params, boolean immediately) {
        trackAmp(key, eventType, ampFlag, params, immediately);
    }

    /**
     * 带 ampFlag 的事件上报
     *
     * @param key         事件标识
     * @param eventType   事件类型
     * @param ampFlag     ampFlag 标识，不能为空
     * @param params      事件自定义属性
     * @param immediately 是否立即上报
     */
    public void trackAmp(String key, String eventType, String ampFlag, @Nullable JSONObject params, boolean immediately) {
        // An empty ampFlag is rejected with an error log, and no event is queued.
        if (TextUtils.isEmpty(ampFlag)) {
            ODLog.e("[OneData]", "trackAmp 失败: ampFlag 不能为空");
            return;
        }
        DataDescription description = DataDescription.builder(key, eventType)
                .ampFlag(ampFlag)
                .params(params)
                .immediately(immediately)
                .build();
        track(description);
    }

    /**
     * 埋点实时上报
     *
     * @param key       事件标识
     * @param eventType 事件类型
     * @param params    事件自定义属性
     */
    public void trackImmediately(String key, String eventType, JSONObject params) {
        // Same as track without an ampFlag, except immediately is forced to true.
        DataDescription description = DataDescription.builder(key, eventType)
                .params(params)
                .immediately(true)
                .build();
        track(description);
    }

    /**
     * 业务埋点上报（废弃，opType、ext 参数被忽略）
     *
     * @param key         事件标识
     * @param eventType   事件类型
     * @param params      业务属性
     * @param immediately 是否立即上报
     */
    @Deprecated
    public void trackBusiness(String key, String eventType, @Nullable String opType, @Nullable String ext,
                              @Nullable JSONObject params, boolean immediately) {
        trackBusiness(key, eventType, params, immediately);
    }

    /**
     * 业务埋点上报
     */
    public void trackBusiness(String key, String eventType, @Nullable JSONObject params, boolean immediately) {
        // Builds the same description as the ampFlag-less track overload; there is no
        // business-specific field.
        DataDescription description = DataDescription.builder(key, eventType)
                .params(params)
                .immediately(immediately)
                .build();
        track(description);
    }

    // endregion

    // region Internal Track Methods

    /**
     * 在上报任务线程中分发事件
     *
     * @param description 事件描述对象，为 null 时忽略
     */
    public void track(DataDescription description) {
        // A null description is ignored. Otherwise dispatch happens on the task manager's thread,
        // so the caller returns before the event is stored.
        if (description == null) {
            return;
        }
        ODTrackTaskManager.getInstance().executeTask(() -> dispatchEvent(description));
    }

    /**
     * 事件分发：时间已校准时入队上报（立即或批量），否则仅保存
     */
    private void dispatchEvent(DataDescription description) {
        // Any exception, including a missing mConfig or dataHandle before initialization, is
        // logged as a track warning and the event is dropped.
        try {
            ODCalibratedTime calibratedTime = mConfig.getCalibrateTime();
            boolean isCalibrated = calibratedTime != null && calibratedTime.getIsCalibrate();

            // Calibrated events go straight to the network path. The immediately flag chooses an
            // instant flush or storage plus a batch flush.
            if (isCalibrated) {
                if (description.isImmediately()) {
                    dataHandle.scheduleImmediateFlush(description);
                } else {
                    dataHandle.saveAndScheduleBatchFlush(description);
                }
            } else {
                // Without calibrated time the event is only persisted. handleResponse later calls
                // calibrateCacheDataTime and flushAll for these cached rows.
                dataHandle.saveOnly(description);
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "track 异常: " + e.getMessage());
        }
    }

    /**
     * 自埋点上报，经 ODTrackTaskManager 线程执行
     */
    void autoTrackInTrackTask(String key, String eventType, boolean immediately, JSONObject params) {
        // The same as track, but marked sdkAutoTrack and routed through the task manager thread.
        DataDescription description = DataDescription.builder(key, eventType)
                .params(params)
                .immediately(immediately)
                .sdkAutoTrack(true)
                .build();
        track(description);
    }

    /**
     * 自埋点上报，在当前线程直接分发
     */
    void autoTrack(String key, String eventType, boolean immediately, JSONObject params) {
        // Dispatches on the calling thread. trackStartupEvents and trackLaunchEnd call this from
        // inside their own tasks, so their events keep their order without queuing new tasks.
        DataDescription description = DataDescription.builder(key, eventType)
                .params(params)
                .immediately(immediately)
                .sdkAutoTrack(true)
                .build();
        if (description != null) {
            dispatchEvent(description);
        }
    }

    // endregion

    // region Config Fetch

    /** 3 秒后重试获取服务器配置（内部使用） */
    private void scheduleRetryServerCfg() {
        // Retries only after a parse failure in handleResponse, and each failure schedules another
        // attempt 3000 ms later. Network failures report an error without retrying.
        dataHandle.requestServerCfgDelayed(() -> {
            ODLog.d("[OneData]", "⚠️ 重新请求服务器配置...");
            fetchServerCfg();
        }, 3000L);
    }

    /** 发起服务器配置请求 */
    private void fetchServerCfg() {
        // Both callback branches go to handleResponse, which serializes them on the instance lock.
        dataHandle.requestServerCfg(new ODCallback.INetCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleResponse(jsonObject, true, null);
            }

            @Override
            public void onFailure(int code, String msg) {
                handleResponse(null, false, "code:" + code + ",msg:" + msg);
            }
        });
    }

    // endregion

    // region Server Config Response Handling

    /**
     * 处理服务器配置请求结果（内部使用）
     *
     * @param response 响应数据，包含配置信息
     * @param success  响应是否成功
     * @param errorMsg 错误信息（仅失败时有效）
     */
    private void handleResponse(JSONObject response, boolean success, String errorMsg) {
        // Holds the instance lock so a config result cannot interleave with startWithConfig or
        // preInitWithConfig.
        synchronized (OneAnalyticsSDK.this) {
            try {
                // A failed request, or a successful one with no body, is reported as a config
                // request error and changes no switches.
                if (!success || response == null) {
                    trackSDKError(ODErrorTips.ErrorCode.OD_CLIENT_REQ_SERVER_CFG_ERROR, errorMsg == null ? "response is null" : errorMsg);
                    return;
                }

                // getJSONObject and getInt throw when data or swt is missing, which falls into the
                // catch and schedules a retry. cfg is optional and may reach GrayManager as null.
                JSONObject data = response.getJSONObject("data");
                JSONObject cfg = data.optJSONObject("cfg");
                GrayManager.getInstance().initGrayConfig(cfg);
                int swt = data.getInt("swt");

                // swt is a bit set tested against each flag. For example, a value carrying only
                // the Track bit gives isTrack true and isLog false.
                boolean isTrack = ODConfigPrivate.ServerConfigEnum.hasValue(swt, ODConfigPrivate.ServerConfigEnum.Track);
                boolean isLog = ODConfigPrivate.ServerConfigEnum.hasValue(swt, ODConfigPrivate.ServerConfigEnum.Debug);

                // The error is tracked before setEnabled(false), because trackSDKError returns
                // early once the SDK is disabled.
                if (!isTrack) {
                    trackSDKError(ODErrorTips.ErrorCode.OD_CLIENT_SERVER_SWITCH_CLOSE, "swt:" + swt);
                }
                mConfig.setEnabled(isTrack);
                if (mConfig.isEnabled()) {
                    // Order matters: the server result updates the config, cached events get their
                    // times calibrated with the combine id and session id, and then they are
                    // flushed directly on this thread.
                    mConfig.updateConfigFromServerResult(response);
                    dataHandle.calibrateCacheDataTime(mConfig.getCombineId(), mConfig.getSessionId());
                    // 立即上报一次
                    dataHandle.flushAll(mConfig.getCombineId(), false);
                } else {
                    new StringBuilder().append("handleResponse: 是否开启埋点上报：")
                            .append(mConfig.isEnabled()).append(" 是否开启日志打印：")
                            .append(isLog);
                    mConfig.setEnabled(false);
                    // Turning the switch off also stops lifecycle-driven events and ends the
                    // session.
                    unregisterLifecycleCallbacks();
                    // 开关关闭时持久化 autoIncreaseId
                    ODConfigPrivate.getInstance().persistAutoIncreaseId();
                }
            } catch (Exception e) {
                ODLog.w("[OneData]", "处理服务器配置错误：" + e.getMessage());
                trackSDKError(
                        ODErrorTips.ErrorCode.OD_CLIENT_REQ_SERVER_CFG_ERROR,
                        "parse_exception:" + e.getClass().getSimpleName() + ":" + e.getMessage());
                // Parse failures, not request failures, trigger the delayed refetch.
                scheduleRetryServerCfg();
            }
        }
    }

    /**
     * Dropped silently when the SDK is uninitialized or disabled; otherwise it is passed to
     * DataHandle with no extra properties.
     */
    void trackSDKError(ODErrorTips.ErrorCode error, String msg) {
        if (hasNotInit() || hasDisabled()) {
            return;
        }
        dataHandle.trackSDKError(error, msg, null);
    }

    // endregion

    // region Auto Tracking

    /**
     * 上报应用启动结束事件
     */
    private void trackLaunchEnd() {
        // Builds the properties inside the task and dispatches through autoTrack, which keeps the
        // event on the task thread.
        ODTrackTaskManager.getInstance().executeTask(() -> {
            try {
                JSONObject props = new JSONObject();
                props.put("launch_source", "main_app");
                props.put("auto_device_id", ODPresetCommonProperties.getAutoDeviceId());

                autoTrack("app_launch_end", "sdk_sys", true, props);
            } catch (JSONException e) {
                ODLog.w("[OneData]", "构建 app_launch_end 失败: " + e.getMessage());
            }
        });
    }

    /**
     * The device id warning, the pending crash replay, first_open and device_enter all run in one
     * task, so they are dispatched in that order.
     */
    private void trackStartupEvents() {
        ODTrackTaskManager.getInstance().executeTask(() -> {
            // device_id 为空时告警并上报 SDK 错误
            if (ODExtraTool.isNullPlaceholder(ODPresetCommonProperties.getDeviceId())) {
                // Logged as an error because the startup events built below would lack device_id.
                ODLog.e("[OneData]", "device_id 为空，first_open / device_enter 将缺少 device_id，数据侧会丢弃。请在 startWithConfig 之前调用 setDeviceId()");
                trackSDKError(ODErrorTips.ErrorCode.OD_CLIENT_DEVICE_ID_MISSING,
                        "device_id_empty_before_startup_events: call setDeviceId before startWithConfig");
            }

            // 补报上次进程遗留的崩溃事件
            reportPendingCrashIfNeeded();

            try {
                // The first install time is saved only when no positive value is stored yet. Later
                // starts keep the earliest saved value.
                long installTime = ODSystemInformation.getInstance(mConfig.getContext()).getFirstInstallTime();
                long lastInstallTime = ODPrefsHelper.getLastInstallTime(mConfig.getContext());
                if (lastInstallTime <= 0) {
                    ODPrefsHelper.saveLastInstallTime(mConfig.getContext(), installTime);
                }

                JSONObject firstInstall = new JSONObject();
                firstInstall.put("screen_height", ODPresetDeviceInfo.getScreenHeight());
                firstInstall.put("screen_width", ODPresetDeviceInfo.getScreenWidth());
                firstInstall.put("install_time", installTime);
                // Built and dispatched each time this task runs, as an immediate install event
                // with screen size and install time.
                autoTrack("first_open", "install", true, firstInstall);
            } catch (JSONException je) {
                ODLog.w("[OneData]", "获取屏幕宽高报错：" + je.getMessage());
            }

            // device_enter carries no custom properties.
            autoTrack("device_enter", "login", true, null);
        });
    }

    /** 上报 active_session_start 事件 */
    private void trackSessionStart() {
        // Queued as an immediate SDK system event with no properties.
        autoTrackInTrackTask("active_session_start", "sdk_sys", true, null);
    }

    /**
     * 构建并上报 inactive 事件
     *
     * @param sessionDuration 会话时长
     */
    private void trackInactive(long sessionDuration) {
        try {
            JSONObject properties = new JSONObject();
            // The duration is passed through exactly as the session manager reports it.
            properties.put("duration", sessionDuration);
            autoTrackInTrackTask("inactive", "sdk_sys", true, properties);
        } catch (JSONException e) {
            ODLog.w("[OneData]", "构建 inactive 失败: " + e.getMessage());
        }
    }

    /**
     * 根据 StartInfo 判断是否后台拉起，是则上报 background_launch；无 StartInfo 时返回 false
     */
    private boolean reportByStartReason() {
        // A null StartInfo makes the caller fall back to the importance check.
        ODProcessUtil.StartInfo startInfo = ODProcessUtil.getStartInfo(mConfig.getContext());
        if (startInfo == null) {
            return false;
        }
        boolean isUiStart = startInfo.isUiStart();
        ODLog.d("[OneData]", "进程启动原因: " + startInfo.reason
                + "，启动组件: " + startInfo.component
                + (isUiStart ? "（用户界面启动）" : "（后台拉起）"));
        // Only a non-UI start is reported; a UI start still returns true, so no importance
        // fallback follows.
        if (!isUiStart) {
            trackBackgroundLaunch(ODProcessUtil.getImportance(), startInfo.reason, startInfo.component);
        }
        return true;
    }

    /**
     * 根据进程 importance 判断是否后台启动，满足条件时仅上报 auto_device_id + importance
     */
    private void reportByImportance() {
        // Once any Activity has started, the launch is treated as a foreground launch and nothing
        // is reported.
        if (mLifecycleManager != null && mLifecycleManager.hasStartedActivity()) {
            return;
        }
        int importance = ODProcessUtil.getImportance();
        // Smaller importance numbers mean more foreground. IMPORTANCE_FOREGROUND (100) or lower
        // skips the report, while a service-level value such as 300 is reported.
        if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return;
        }
        // Passes -1 for the reason and component, so trackBackgroundLaunch leaves both fields out.
        trackBackgroundLaunch(importance, -1, -1);
    }

    /** 上报后台启动事件，start_reason/start_component 为负数时表示不可用 */
    private void trackBackgroundLaunch(int importance, int startReason, int startComponent) {
        try {
            JSONObject props = new JSONObject();
            props.put("auto_device_id", ODPresetCommonProperties.getAutoDeviceId());
            props.put("importance", importance);
            // Negative values mean unavailable and are omitted rather than sent.
            if (startReason >= 0) {
                props.put("start_reason", startReason);
            }
            if (startComponent >= 0) {
                props.put("start_component", startComponent);
            }
            autoTrackInTrackTask("background_launch", "sdk_sys", true, props);
        } catch (JSONException e) {
            ODLog.w("[OneData]", "构建 background_launch 失败: " + e.getMessage());
        }
    }

    /**
     * 如进程为后台启动，上报 {@code background_launch} 事件
     */
    private void reportBackgroundLaunchIfNeeded() {
        // Both checks run on the main thread. The 3000 ms delay gives the first Activity time to
        // start before the importance is judged.
        Handler handler = new Handler(Looper.getMainLooper());

        if (!ODProcessUtil.isStartInfoSupported()) {
            // 无 StartInfo，用 importance 判断
            handler.postDelayed(this::reportByImportance, 3000L);
            return;
        }

        // 用 StartInfo 判断，取不到则 fallback 到 importance
        handler.post(() -> {
            if (!reportByStartReason()) {
                handler.postDelayed(this::reportByImportance, 3000L);
            }
        });
    }

    /**
     * 检查上次进程是否留有崩溃记录，有则补报
     */
    private void reportPendingCrashIfNeeded() {
        // A crash event saved by a previous process is replayed through dispatchEvent on the
        // current task thread, before first_open.
        DataDescription crashDescription = ODExceptionHandler.readPendingCrashEvent(mConfig.getContext());
        if (crashDescription != null) {
            dispatchEvent(crashDescription);
        }
    }

    // endregion

    // region Lifecycle

    /** 注销 Activity 回调并使会话失效 */
    private void unregisterLifecycleCallbacks() {
        ((Application) mConfig.getContext().getApplicationContext())
                .unregisterActivityLifecycleCallbacks(mLifecycleManager);
        // Detaches the listener so any callback still reaching the manager is no longer forwarded
        // to the SDK.
        if (mLifecycleManager != null) {
            mLifecycleManager.setIAppLifeCycle(null);
        }
        // Dropping the listener reference releases its link back to this instance.
        mAppLifeCycleListener = null;
        // 在上报任务线程中使会话失效
        ODTrackTaskManager.getInstance().executeTask(
                () -> ODActiveSessionManager.getInstance().invalidate()
        );
    }

    // endregion
}
