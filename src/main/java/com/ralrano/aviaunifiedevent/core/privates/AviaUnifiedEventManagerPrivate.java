/*
 * Static entry point that fans configuration and event calls out to the registered platform
 * adapters. Each setter queues a task on AviaThreadManager that stores the value in
 * AviaUnifiedEventConstantManager, forwards it to adapters, or does both. Forwarding uses
 * reflection, except for setCommonParameters, so an adapter without the method is simply passed
 * over. start checks that an AppId and a DeviceId are stored, sorts the configs by priority,
 * starts the matching adapter for each, and records an install event through track; a second path
 * makes the same startup depend on a remote gray-status request with a 2-second timeout.
 * Completion reaches the caller through InitCompleteCallback, posted on the main thread, and the
 * init flag makes start refuse to run again once validation has passed.
 */
package com.ralrano.aviaunifiedevent.core.privates;

import static com.ralrano.aviaunifiedevent.core.privates.AviaUnifiedEventConstantPrivate.AVIA_UNIFIED_EVENT_VERSION;
import static com.ralrano.aviaunifiedevent.core.privates.AviaUnifiedEventConstantPrivate.LOG_TAG;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralrano.aviaunifiedevent.core.privates.adapters.AviaEventAdapter;
import com.ralrano.aviaunifiedevent.core.privates.adapters.AviaUnifiedEventAdapterManager;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventLogLevel;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventMode;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPlatform;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstantManager;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventCallback;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventCallbackParam;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventLog;
import com.ralrano.aviaunifiedevent.core.utils.HttpRequestManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * All members are static, so the handler and both flags are shared by every caller in the process.
 */
public class AviaUnifiedEventManagerPrivate {
    /**
     * Bound to the main looper; every InitCompleteCallback delivery is posted through it, so
     * callers always receive completion on the main thread, whichever thread start's task or the
     * network callback ran on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to true only in start, after AppId and DeviceId pass their checks; volatile so the start
     * task on a worker thread sees a value written by an earlier task on another thread.
     */
    private static volatile boolean init = false;
    /**
     * Lets fetchRemoteConfig report exactly one outcome: the timeout, success and failure paths
     * each call compareAndSet(false, true), and only the first to succeed acts. Being static, it
     * is shared across calls, and nothing in this class sets it back to false.
     */
    private static final AtomicBoolean isCallbackTriggered = new AtomicBoolean(false);

    /// 清除当前用户的登录数据
    public static void clearUserData() {
        // Runs off the caller's thread; each adapter's public no-argument clearUserData is found
        // by reflection, so adapters that do not declare one are skipped.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<AviaEventAdapter> usedAdapters =
                        AviaUnifiedEventAdapterManager.sharedInstance().adapters();
                for (AviaEventAdapter adapter : usedAdapters) {
                    // Check if the adapter class has the specified method
                    try {
                        Method method = adapter.getClass().getMethod("clearUserData");
                        // If the method is found, invoke it
                        method.invoke(adapter);
                    } catch (Exception ignored) {
                        // Reached both when the method is missing (NoSuchMethodException) and when
                        // it throws (wrapped in InvocationTargetException); the loop then moves
                        // on, so one failing adapter does not stop the rest.
                        continue;
                    }
                }
            }
        });
    }

    /**
     * Startup variant that asks the server whether gray release is on before starting adapters. A
     * 2000 ms timeout, onSuccess and onFailure race; isCallbackTriggered lets only the first act,
     * and a winning response removes the pending timeout. Only a response with is_gray true sorts
     * and starts the configs and sends the install event; every other outcome reports a fresh
     * parameter whose isInitSuccess is left unset.
     */
    private static void fetchRemoteConfig(
            Context context,
            ArrayList<AviaUnifiedEventConfig> configs,
            AviaUnifiedEventCallback.InitCompleteCallback initCompleteCallback) {
        // Runs on the main thread 2000 ms after posting if neither network callback has claimed
        // the flag; a response that arrives later loses the compareAndSet and is ignored, so its
        // adapters are never started.
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (isCallbackTriggered.compareAndSet(false, true)) {
                    if (initCompleteCallback != null) {
                        Log.w(LOG_TAG, "请求超时"
                                + ": 当前线程:" + Thread.currentThread().getName());
                        initCompleteCallback.onInitCompleted(new AviaUnifiedEventCallbackParam());
                    }
                }
            }
        };

        // Posted before the request is issued, so even an immediate response finds the timeout
        // queued and can remove it.
        mainHandler.postDelayed(timeoutRunnable, 2000);

        // Plain concatenation with no separator: a domain ending in "/" would give "//" before the
        // path.
        String url = String.format("%s%s",
                AviaEventExtraTool.GetDomainFromEnv(),
                "/amp-udp-tracking/api/v1/gray/status");
        HttpRequestManager.fetchRemoteConfig(url, new AviaUnifiedEventCallback.RequestJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (isCallbackTriggered.compareAndSet(false, true)) {
                    AviaUnifiedEventCallbackParam callbackParam = new AviaUnifiedEventCallbackParam();
                    // optBoolean yields false when is_gray is missing or not boolean-like, so such
                    // a response takes the not-gray branch.
                    if (jsonObject.optBoolean("is_gray")) {
                        AviaUnifiedEventLog.d("初始化成功，开启了灰度");
                        mainHandler.removeCallbacks(timeoutRunnable);
                        mainHandler.post(() -> {
                            if (initCompleteCallback != null) {
                                callbackParam.isInitSuccess = true;
                                initCompleteCallback.onInitCompleted(callbackParam);
                            }
                        });
                        // The callback above is only posted, so whether the caller hears of
                        // success before or after the adapters start depends on which thread
                        // HttpRequestManager delivers onSuccess on.
                        sortConfigs(configs);
                        startWithConfigs(context, configs);
                        // 安装追踪
                        track("avia_install_test", null, null,
                                AviaUnifiedEventPlatform.All);
                    } else {
                        mainHandler.removeCallbacks(timeoutRunnable);
                        mainHandler.post(() -> {
                            if (initCompleteCallback != null) {
                                initCompleteCallback.onInitCompleted(callbackParam);
                            }
                        });
                        AviaUnifiedEventLog.e("初始化失败，没开启灰度");
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Handled like a non-gray response: no adapters start and the caller gets a
                // parameter without isInitSuccess set.
                if (isCallbackTriggered.compareAndSet(false, true)) {
                    mainHandler.removeCallbacks(timeoutRunnable);
                    mainHandler.post(() -> {
                        if (initCompleteCallback != null) {
                            initCompleteCallback.onInitCompleted(new AviaUnifiedEventCallbackParam());
                        }
                    });
                    AviaUnifiedEventLog.e("初始化失败，网络连接失败，或次数已用完");
                }
            }
        });
    }

    /// 获取各平台的SDK版本
    public static JSONObject platformVersions() {
        // Runs synchronously on the calling thread, unlike the setters. Each adapter adds name ->
        // platformVersion; a later adapter with the same name overwrites the earlier entry,
        // because JSONObject.put replaces an existing key.
        try {
            JSONObject versionObj = new JSONObject();
            ArrayList<AviaEventAdapter> usedAdapters =
                    AviaUnifiedEventAdapterManager.sharedInstance().adapters();
            for (AviaEventAdapter adapter : usedAdapters) {
                String name = adapter.name();
                versionObj.put(name, adapter.platformVersion());
            }
            return versionObj;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only after a Throwable, such as a JSONException from put; the partly filled
        // object is dropped, so callers get an empty, non-null JSONObject.
        return new JSONObject();
    }

    /// 设置账户ID
    /// @param accountId 用户的账户ID
    public static void setAccountId(String accountId) {
        // The id is stored in the shared constant manager first, then forwarded to adapters with a
        // public setAccountId(String); both happen inside the queued task, so neither is visible
        // until the task runs.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                AviaUnifiedEventConstantManager.getInstance()
                        .setAccountId(accountId);

                ArrayList<AviaEventAdapter> usedAdapters =
                        AviaUnifiedEventAdapterManager.sharedInstance().adapters();
                for (AviaEventAdapter adapter : usedAdapters) {
                    // Check if the adapter class has the specified method
                    try {
                        // getMethod matches parameter types exactly, so an adapter whose
                        // setAccountId takes a supertype of String is not found and is skipped.
                        Method method = adapter.getClass().getMethod("setAccountId", String.class);
                        // If the method is found, invoke it with the accountId
                        method.invoke(adapter, accountId);
                    } catch (Exception ignored) {
                        continue;
                    }
                }
            }
        });
    }

    /// 设置AppId
    public static void setAppId(String appId) {
        // Only stored, never forwarded. start reads this value and refuses to initialise while its
        // check flags it, so this task must have run before start's task reads the AppId.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                AviaUnifiedEventConstantManager.getInstance()
                        .setAppId(appId);
            }
        });
    }

    /// 设置AppstoreID
    /// @param appStoreId AppstoreID
    public static void setAppStoreId(String appStoreId) {
        // Forwarded only; nothing is stored in the constant manager, so the value reaches just the
        // adapters returned by adapters() when the task runs.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<AviaEventAdapter> usedAdapters =
                        AviaUnifiedEventAdapterManager.sharedInstance().adapters();
                for (AviaEventAdapter adapter : usedAdapters) {
                    // Check if the adapter class has the specified method
                    try {
                        Method method = adapter.getClass().getMethod("setAppStoreId", String.class);
                        // If the method is found, invoke it with the appStoreId
                        method.invoke(adapter, appStoreId);
                    } catch (Exception ignored) {
                        continue;
                    }
                }
            }
        });
    }

    /// 设置公共参数
    public static void setCommonParameters(
            Map<String, Object> commonParameters,
            AviaUnifiedEventPlatform platforms) {
        // Unlike the reflective setters, setCommonParameters is part of AviaEventAdapter and is
        // called directly, but only on adapters selected by the platforms mask.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                for (AviaEventAdapter adapter : AviaUnifiedEventAdapterManager.sharedInstance().adapters()) {
                    AviaUnifiedEventPlatform platform = adapter.platform();
                    // Same selection rule as track: an adapter qualifies when all of its platform
                    // bits are set in platforms and it is not None.
                    if ((platforms.getValue() & platform.getValue()) == platform.getValue() &&
                            platform != AviaUnifiedEventPlatform.None) {
                        adapter.setCommonParameters(commonParameters);
                    }
                }
            }
        });
    }

    /// 设置当前设备ID
    /// @param deviceId 当前设备ID
    public static void setDeviceId(String deviceId) {
        // DeviceId is one of the two values start checks; storing it in the constant manager is
        // what lets start's DeviceId check pass.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                AviaUnifiedEventConstantManager.getInstance()
                        .setDeviceId(deviceId);

                ArrayList<AviaEventAdapter> usedAdapters =
                        AviaUnifiedEventAdapterManager.sharedInstance().adapters();
                for (AviaEventAdapter adapter : usedAdapters) {
                    // Check if the adapter class has the specified method
                    try {
                        Method method = adapter.getClass().getMethod("setDeviceId", String.class);
                        // If the method is found, invoke it with the deviceId
                        method.invoke(adapter, deviceId);
                    } catch (Exception ignored) {
                        // As in the other setters, a missing or throwing setDeviceId on one
                        // adapter is ignored and the remaining adapters still get the id.
                        continue;
                    }
                }
            }
        });
    }

    /// 设置当前的运行模式
    public static void setEnv(AviaUnifiedEventMode env) {
        // Stored only in the constant manager; adapters are not told of the change here.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                AviaUnifiedEventConstantManager.getInstance()
                        .setEnv(env);
            }
        });
    }

    /// 设置热更新补丁包版本号
    /// @param hotVersion 热更补丁包的版本号
    public static void setHotVersion(String hotVersion) {
        // Forwarded only, with nothing stored, so the hot version reaches just the adapters
        // present when the task runs.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<AviaEventAdapter> usedAdapters =
                        AviaUnifiedEventAdapterManager.sharedInstance().adapters();
                for (AviaEventAdapter adapter : usedAdapters) {
                    // Check if the adapter class has the specified method
                    try {
                        Method method = adapter.getClass().getMethod("setHotVersion", String.class);
                        // If the method is found, invoke it with the hotVersion
                        method.invoke(adapter, hotVersion);
                    } catch (Exception ignored) {
                        continue;
                    }
                }
            }
        });
    }

    /// 设置当前日志级别
    /// @param logLevel 日志级别
    public static void setLogLevel(AviaUnifiedEventLogLevel logLevel) {
        // Stored only; no adapter is called here.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                AviaUnifiedEventConstantManager.getInstance()
                        .setLogLevel(logLevel);
            }
        });
    }

    /// 设置插件的版本号
    /// @param pluginVersion 当前的插件版本号
    public static void setPluginVersion(String pluginVersion) {
        // Forwarded only, with nothing stored; adapters without a public setPluginVersion(String)
        // are skipped.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<AviaEventAdapter> usedAdapters =
                        AviaUnifiedEventAdapterManager.sharedInstance().adapters();
                for (AviaEventAdapter adapter : usedAdapters) {
                    // Check if the adapter class has the specified method
                    try {
                        Method method = adapter.getClass().getMethod("setPluginVersion", String.class);
                        // If the method is found, invoke it with the pluginVersion
                        method.invoke(adapter, pluginVersion);
                    } catch (Exception ignored) {
                        continue;
                    }
                }
            }
        });
    }

    /// 设置当前设备的唯一ID
    /// @param uniqueDeviceId 当前设备唯一ID
    public static void setUniqueDeviceId(String uniqueDeviceId) {
        // Stored in the constant manager and also forwarded to adapters that declare
        // setUniqueDeviceId(String).
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                AviaUnifiedEventConstantManager.getInstance()
                        .setUniqueDeviceId(uniqueDeviceId);

                ArrayList<AviaEventAdapter> usedAdapters =
                        AviaUnifiedEventAdapterManager.sharedInstance().adapters();
                for (AviaEventAdapter adapter : usedAdapters) {
                    // Check if the adapter class has the specified method
                    try {
                        Method method = adapter.getClass().getMethod("setUniqueDeviceId", String.class);
                        // If the method is found, invoke it with the uniqueDeviceId
                        method.invoke(adapter, uniqueDeviceId);
                    } catch (Exception ignored) {
                        continue;
                    }
                }
            }
        });
    }

    /// 设置当前账户的信息
    /// @param userData 用户信息
    public static void setUserData(JSONObject userData) {
        // Forwarded only. getMethod looks for a parameter declared exactly as JSONObject, so an
        // adapter whose setUserData takes Object or a Map is not matched.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<AviaEventAdapter> usedAdapters =
                        AviaUnifiedEventAdapterManager.sharedInstance().adapters();
                for (AviaEventAdapter adapter : usedAdapters) {
                    // Check if the adapter class has the specified method
                    try {
                        Method method = adapter.getClass().getMethod("setUserData", JSONObject.class);
                        // If the method is found, invoke it with the userData
                        method.invoke(adapter, userData);
                    } catch (Exception ignored) {
                        continue;
                    }
                }
            }
        });
    }

    /// 设置当前的用户Id
    /// @param userId 用户ID
    public static void setUserId(String userId) {
        // Stored in the constant manager, then forwarded to adapters that declare
        // setUserId(String); a failure in one adapter does not affect the stored value or the
        // others.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                AviaUnifiedEventConstantManager.getInstance()
                        .setUserId(userId);

                ArrayList<AviaEventAdapter> usedAdapters =
                        AviaUnifiedEventAdapterManager.sharedInstance().adapters();
                for (AviaEventAdapter adapter : usedAdapters) {
                    // Check if the adapter class has the specified method
                    try {
                        Method method = adapter.getClass().getMethod("setUserId", String.class);
                        // If the method is found, invoke it with the userId
                        method.invoke(adapter, userId);
                    } catch (Exception ignored) {
                        continue;
                    }
                }
            }
        });
    }

    /**
     * Sorts the caller's list in place by ascending priority value, so startWithConfigs starts the
     * lowest value first: priorities 3, 1, 2 become 1, 2, 3. Collections.sort is stable, so
     * configs with equal priority keep their given order.
     */
    private static void sortConfigs(ArrayList<AviaUnifiedEventConfig> configs) {
        // 按 sdk 优先级升序排序
        Collections.sort(configs, new Comparator<AviaUnifiedEventConfig>() {
            @Override
            public int compare(AviaUnifiedEventConfig x, AviaUnifiedEventConfig y) {
                // Integer.compare avoids the overflow that subtracting two priority values could
                // cause.
                return Integer.compare(x.priority().getValue(), y.priority().getValue());
            }
        });
    }

    /// 启动SDK
    ///
    /// - Parameters:
    ///   - context:上下文
    ///   - configs: SDK启动所需参数
    public static void start(
            final Context context,
            final ArrayList<AviaUnifiedEventConfig> configs,
            final AviaUnifiedEventCallback.InitCompleteCallback initCompleteCallback) {
        // 检查config不能为空
        if (configs.isEmpty()) {
            // configs must not be null, because isEmpty on null throws before any callback. An
            // empty list is rejected on the calling thread, and a failure callback is posted to
            // the main thread.
            Log.e(LOG_TAG, "❌ config 不能为空！");
            mainHandler.post(() -> {
                if (initCompleteCallback != null) {
                    initCompleteCallback.onInitCompleted(new AviaUnifiedEventCallbackParam());
                }
            });
            return;
        }

        // Everything else happens in the queued task, so start returns before validation; the
        // caller learns the outcome only through the callback.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                final String threadName = Thread.currentThread().getName();
                // A repeated start after validation has passed only logs; the callback given to
                // the repeated call is never invoked.
                if (init) {
                    String tag = LOG_TAG;
                    Log.e(tag, "❌请勿多次初始化 - " + threadName);
                } else {
                    // 检查AppId和DeviceId是否已设置
                    if (AviaEventExtraTool.StringNullStrValueExamine(
                            AviaUnifiedEventConstantManager.getInstance().getAppId())) {
                        // Taken when the check flags the stored AppId. init stays false and the
                        // callback gets a fresh parameter without isInitSuccess set, so start can
                        // be called again once setAppId's task has run.
                        Log.e(LOG_TAG, "❌AppId为空，调用[AviaUnifiedEventManager setAppId方法设置");
                        mainHandler.post(() -> {
                            if (initCompleteCallback != null) {
                                initCompleteCallback.onInitCompleted(new AviaUnifiedEventCallbackParam());
                            }
                        });
                        return;
                    }
                    if (AviaEventExtraTool.StringNullStrValueExamine(
                            AviaUnifiedEventConstantManager.getInstance().getDeviceId())) {
                        // Same handling for DeviceId; AppId is checked first, so only the first
                        // missing value is logged.
                        Log.e(LOG_TAG, "❌DeviceId为空，调用[AviaUnifiedEventManager setDeviceId]方法设置");
                        mainHandler.post(() -> {
                            if (initCompleteCallback != null) {
                                initCompleteCallback.onInitCompleted(new AviaUnifiedEventCallbackParam());
                            }
                        });
                        return;
                    }
                    // Set only after both checks pass, so a failed validation leaves start
                    // callable again.
                    init = true;

                    AviaUnifiedEventCallbackParam callbackParam = new AviaUnifiedEventCallbackParam();

                    // Posted before adapters start, so it runs on the main thread independently of
                    // startWithConfigs on this worker; isInitSuccess does not mean adapters have
                    // finished starting.
                    mainHandler.post(() -> {
                        if (initCompleteCallback != null) {
                            callbackParam.isInitSuccess = true;
                            initCompleteCallback.onInitCompleted(callbackParam);
                        }
                    });
                    // Sorting first makes adapters start in ascending priority order; the install
                    // event is then queued through track with platforms All.
                    sortConfigs(configs);
                    startWithConfigs(context, configs);
                    // 安装追踪
                    track("avia_install_test", null, null,
                            AviaUnifiedEventPlatform.All);
                }
            }
        });
    }

    /**
     * Starts one adapter per config by looking up the adapter registered for config.platform(); a
     * config with no registered adapter is skipped without logging, and two configs for the same
     * platform call start twice on that adapter.
     */
    private static void startWithConfigs(final Context context, final ArrayList<AviaUnifiedEventConfig> configs) {
        AviaUnifiedEventAdapterManager manager = AviaUnifiedEventAdapterManager.sharedInstance();
        for (AviaUnifiedEventConfig config : configs) {
            AviaEventAdapter adapter = manager.adapterForPlatform(config.platform());
            if (adapter != null) {
                adapter.start(context, config);
            }
        }
    }

    /// 数据埋点
    ///
    /// - Parameters:
    ///   - eventName: 事件名称
    ///   - eventType: 事件类型
    ///   - properties: 自定义属性，key-value格式的json结构
    ///   - platforms: 目标聚合平台
    public static void track(
            final String eventName,
            final String eventType,
            final JSONObject properties,
            final AviaUnifiedEventPlatform platforms) {
        // Queued, so events reach adapters asynchronously and track returns at once; eventType and
        // properties may be null, as the install event in start passes both as null.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<AviaEventAdapter> adapters = AviaUnifiedEventAdapterManager.sharedInstance().adapters();
                for (AviaEventAdapter adapter : adapters) {
                    AviaUnifiedEventPlatform platform = adapter.platform();
                    // With platforms value 6 and an adapter value 2, 6 & 2 = 2, so that adapter is
                    // selected; an adapter value 1 gives 0 and is skipped. A zero-valued platform
                    // would always pass the mask, so the None comparison is what excludes None.
                    if ((platforms.getValue() & platform.getValue()) == platform.getValue() &&
                            platform != AviaUnifiedEventPlatform.None) {
                        adapter.track(eventName, eventType, properties);
                    }
                }
            }
        });
    }

    /// 充值购买事件数据数据上报
    ///
    /// - Parameters:
    ///   - eventName: 事件名称
    ///   - eventType: 事件类型
    ///   - properties:自定义属性，key-value格式的json结构
    ///   - amount: 充值购买金额
    ///   - currency: 充值或购买货币类型id(如usd等)
    ///   - platforms: 目标聚合平台
    public static void trackPurchase(final String eventName,
                                     final String eventType,
                                     final JSONObject properties,
                                     final String amount,
                                     final String currency,
                                     final AviaUnifiedEventPlatform platforms) {
        // Same queued delivery as track; amount and currency are handed to adapters as the strings
        // given, so any number formatting is left to each adapter.
        AviaThreadManager.sharedInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<AviaEventAdapter> adapters = AviaUnifiedEventAdapterManager.sharedInstance().adapters();
                for (AviaEventAdapter adapter : adapters) {
                    AviaUnifiedEventPlatform platform = adapter.platform();
                    // Same selection rule as track: all of the adapter's platform bits must be set
                    // in platforms, and None is never called.
                    if ((platforms.getValue() & platform.getValue()) == platform.getValue() &&
                            platform != AviaUnifiedEventPlatform.None) {
                        adapter.trackPurchase(eventName, eventType, properties, amount, currency);
                    }
                }
            }
        });
    }

    /// 获取当前版本号
    public static String version() {
        // Returns the library constant directly; it works before start and does not touch adapters
        // or the thread manager.
        return AVIA_UNIFIED_EVENT_VERSION;
    }
}
