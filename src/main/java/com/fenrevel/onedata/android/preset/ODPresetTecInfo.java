/*
 * Gathers a snapshot of device performance readings into one JSON object through
 * collectProperties, which calls each private getter in turn. The readings are battery, frame
 * rate, screen, memory, data-partition disk and ambient light. Each getter catches its own
 * exceptions, logs a warning and returns a fallback value (-1, "unknown" or the literal string
 * "null"), so one failed reading does not drop the others. Total memory, total disk and maximum
 * brightness are cached in volatile statics once read. Light readings come from a sensor listener
 * that registerLightSensor attaches on a background handler thread; that listener only writes
 * cachedAmbientLux, which collectProperties reads and omits while it is negative.
 */
package com.fenrevel.onedata.android.preset;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.provider.Settings;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.utils.ODFPSMonitor;
import com.fenrevel.onedata.android.utils.ODJsonObject;
import com.fenrevel.onedata.android.utils.ODLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 性能预置属性收集类
 * - 静态工具类，收集 App 性能相关预置属性
 * - 支持：
 *   - 电池（level, status）：通过 BatteryManager 获取电量，通过 Intent 获取充电状态
 *   - 帧率（fps）：返回 ODFPSMonitor 当前帧率
 *   - 屏幕（screen, screen_brightness, screen_brightness_mode）：分辨率、亮度、亮度模式
 *   - 内存（mem.total, mem.free）：通过 ActivityManager 获取系统内存信息
 *   - 磁盘（disk.total, disk.free）：通过 StatFs 获取数据分区磁盘信息
 *   - 环境光照（ambient_light_lux）：通过 Sensor.TYPE_LIGHT 获取，每次采样（10s）更新
 */
public class ODPresetTecInfo {

    /**
     * 采集所有性能预置属性，返回包含 fps、battery、screen、screen_brightness、
     * screen_brightness_mode、mem、disk 的 JSONObject，有光照采样值时附带 ambient_light_lux
     */
    public synchronized static JSONObject collectProperties() {
        // Only JSONException from the put calls reaches this catch, because each getter handles
        // its own failures; on a JSON error the whole snapshot becomes an empty object.
        try {
            // 电池
            JSONObject battery = new JSONObject();
            battery.put("level", getBatteryLevel());
            battery.put("status", getBatteryStatus());

            // 内存
            JSONObject mem = new JSONObject();
            mem.put("total", getTotalMemory());
            mem.put("free", getFreeMemory());

            // 磁盘
            JSONObject disk = new JSONObject();
            disk.put("total", getTotalDisk());
            disk.put("free", getFreeDisk());

            ODJsonObject builder = new ODJsonObject()
                    .put("fps", getFps())
                    .put("battery", battery)
                    .putIfPresent("screen", getScreenResolution())
                    .put("screen_brightness", getScreenBrightness())
                    .put("screen_brightness_mode", getScreenBrightnessMode())
                    .put("mem", mem)
                    .put("disk", disk);

            // A negative value means no sample yet, or that the sensor was unregistered, so the
            // key is left out rather than sent as -1. A real reading of 0.0 lux is kept because
            // the check is >= 0.
            float ambientLightLux = getAmbientLightLux();
            if (ambientLightLux >= 0.0f) {
                builder.put("ambient_light_lux", ambientLightLux);
            }

            return builder.unwrap();

        } catch (JSONException e) {
            ODLog.w("[OneData]", e.toString());
            return new JSONObject();
        }
    }

    // ---- 电池 ----

    private static int getBatteryLevel() {
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as an integer percentage; a missing
        // service or any exception yields -1.
        try {
            BatteryManager bm = (BatteryManager) ODConfigPrivate.getInstance().getContext()
                    .getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "getBatteryLevel: " + e.getMessage());
        }
        return -1;
    }

    private static String getBatteryStatus() {
        try {
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast only
            // returns the last broadcast intent and does not subscribe, so nothing has to be
            // unregistered afterwards.
            Intent batteryIntent = ODConfigPrivate.getInstance().getContext()
                    .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent != null) {
                int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // DISCHARGING is reported as "unplugged". Any other code, including the -1 default
                // when the extra is absent, becomes "unknown".
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:     return "charging";
                    case BatteryManager.BATTERY_STATUS_FULL:         return "full";
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:  return "unplugged";
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return "not_charging";
                    default:                                         return "unknown";
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "getBatteryStatus: " + e.getMessage());
        }
        return "unknown";
    }

    // ---- 帧率 ----

    private static int getFps() {
        return ODFPSMonitor.getInstance().getCurrentFps();
    }

    // ---- 内存 ----

    private static volatile long cachedTotalMem = -1L;

    private static long getTotalMemory() {
        // Total RAM does not change while the process runs, so the first positive value is cached.
        // A zero or failed read is not cached and is retried on the next call.
        if (cachedTotalMem > 0) return cachedTotalMem;
        try {
            ActivityManager am = (ActivityManager) ODConfigPrivate.getInstance().getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memInfo);
                cachedTotalMem = memInfo.totalMem;
                return cachedTotalMem;
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "getTotalMemory: " + e.getMessage());
        }
        return -1L;
    }

    private static long getFreeMemory() {
        try {
            ActivityManager am = (ActivityManager) ODConfigPrivate.getInstance().getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                // availMem is queried fresh on every call, unlike the total.
                am.getMemoryInfo(memInfo);
                return memInfo.availMem;
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "getFreeMemory: " + e.getMessage());
        }
        return -1L;
    }

    // ---- 磁盘 ----

    private static volatile long cachedTotalDisk = -1L;

    private static long getTotalDisk() {
        // Same cache rule as total memory: only a positive size is kept, and a failed read returns
        // -1 and is tried again next time.
        if (cachedTotalDisk > 0) return cachedTotalDisk;
        try {
            // Environment.getDataDirectory is the internal data partition; external storage is not
            // counted.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long value = stat.getTotalBytes();
            cachedTotalDisk = value;
            return value;
        } catch (Exception e) {
            ODLog.w("[OneData]", "getTotalDisk: " + e.getMessage());
        }
        return -1L;
    }

    private static long getFreeDisk() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // getAvailableBytes counts only the space usable by apps, which can be less than the
            // partition's free space.
            return stat.getAvailableBytes();
        } catch (Exception e) {
            ODLog.w("[OneData]", "getFreeDisk: " + e.getMessage());
        }
        return -1L;
    }

    // ---- 屏幕 ----

    private static String getScreenResolution() {
        try {
            int width  = ODPresetDeviceInfo.getScreenWidth();
            int height = ODPresetDeviceInfo.getScreenHeight();
            // For example, 1080 and 2400 give "1080*2400". A non-positive dimension or an
            // exception returns the string "null", not a Java null.
            if (width > 0 && height > 0) return width + "*" + height;
        } catch (Exception e) {
            ODLog.w("[OneData]", "getScreenResolution: " + e.getMessage());
        }
        return "null";
    }

    // 系统亮度最大值缓存，System 资源运行时不变，无需重复查询
    private static final int DEFAULT_MAX_BRIGHTNESS = 255;
    private static volatile int cachedMaxBrightness = -1;

    /**
     * 读取系统资源 config_screenBrightnessSettingMaximum 作为亮度最大值
     * - 资源不存在（identifier 为 0）、值不大于 0 或读取异常时，兜底为 DEFAULT_MAX_BRIGHTNESS（255）
     * - 结果缓存到 cachedMaxBrightness，避免重复查询
     */
    private static int getMaxScreenBrightness() {
        // A value of zero or less means the maximum has not been read yet. The 255 fallback is
        // cached as well, so a failed lookup is not retried.
        if (cachedMaxBrightness > 0) return cachedMaxBrightness;
        int max = DEFAULT_MAX_BRIGHTNESS;
        try {
            Resources systemRes = Resources.getSystem();
            // The maximum is looked up by resource name in the "android" package; an identifier of
            // 0 means the resource is absent on this device.
            int resId = systemRes.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            if (resId != 0) {
                int config = systemRes.getInteger(resId);
                if (config > 0) max = config;
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "getMaxScreenBrightness: " + e.getMessage());
        }
        cachedMaxBrightness = max;
        return max;
    }

    private static float getScreenBrightness() {
        try {
            Context context = ODConfigPrivate.getInstance().getContext();
            if (context == null) return -1f;

            int rawBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            // Normalizes the raw setting to the range 0..1. For example, raw 128 with a maximum of
            // 255 gives about 0.502, and a raw value above the configured maximum is clamped to 1.
            return Math.max(0, Math.min(1, (float) rawBrightness / getMaxScreenBrightness()));
        } catch (Exception e) {
            ODLog.w("[OneData]", "getScreenBrightness: " + e.getMessage());
        }
        return -1f;
    }

    private static int getScreenBrightnessMode() {
        try {
            Context context = ODConfigPrivate.getInstance().getContext();
            if (context == null) return -1;

            // Returns the raw mode setting (0 manual, 1 automatic per the Settings constants), or
            // -1 when there is no context or the read fails.
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            ODLog.w("[OneData]", "getScreenBrightnessMode: " + e.getMessage());
        }
        return -1;
    }

    // ---- 环境光照 ----

    // 此处仅读取已缓存的采样值;未注册时始终为 -1.0f,
    // 由调用方据此决定是否省略该字段
    private static volatile float cachedAmbientLux = -1.0f;
    /**
     * The manager and listener fields are set only after registration succeeds and are cleared by
     * unregisterLightSensor, always under LIGHT_SENSOR_LOCK.
     */
    private static SensorManager lightSensorManager;
    private static SensorEventListener lightSensorListener;
    private static android.os.Handler lightSensorHandler;

    // 采样间隔与最大 batching 延迟统一为 10 秒:每 10 秒采样一次,最迟 10 秒内必交付
    // SDK 端只缓存最新一次采样值(getAmbientLightLux 读 cachedAmbientLux 单值),不维护采样历史
    private static final int LIGHT_SAMPLING_PERIOD_US = 10000000;
    /**
     * Both values are in microseconds: 10,000,000 µs is 10 seconds.
     */
    private static final int LIGHT_MAX_REPORT_LATENCY_US = 10000000;
    // 光照传感器采样专用线程名
    private static final String LIGHT_SENSOR_THREAD_NAME = "analytics.light.sensor";

    // 注册/注销成对操作的并发锁,防止注册与注销竞态;
    // cachedAmbientLux 由 volatile 保证可见性,不受此锁保护
    private static final Object LIGHT_SENSOR_LOCK = new Object();

    private static float getAmbientLightLux() {
        return cachedAmbientLux;
    }

    // 传感器事件由独立的后台线程交付,避免占用应用主线程
    private static android.os.Handler lightSensorHandler() {
        // Created lazily once and reused. It is only reached from registerLightSensor inside
        // LIGHT_SENSOR_LOCK, so two threads cannot start two threads, and unregistering leaves the
        // thread running for a later re-registration.
        if (lightSensorHandler == null) {
            HandlerThread thread = new HandlerThread(LIGHT_SENSOR_THREAD_NAME,
                    android.os.Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            lightSensorHandler = new android.os.Handler(thread.getLooper());
        }
        return lightSensorHandler;
    }

    /**
     * 注册光照传感器监听，幂等
     * @param context 上下文，可为 Activity 或 Application
     */
    public static void registerLightSensor(Context context) {
        // A null context returns without touching any state.
        if (context == null) return;
        synchronized (LIGHT_SENSOR_LOCK) {
            // 已注册则直接返回,保证幂等
            if (lightSensorListener != null) return;
            try {
                SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                if (sm == null) return;
                // Devices without a light sensor return here, leaving cachedAmbientLux at -1, so
                // the field stays absent from every snapshot.
                Sensor lightSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
                if (lightSensor == null) return;
                SensorEventListener listener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        // For TYPE_LIGHT, values[0] is the illuminance in lux; only the latest
                        // value is kept, with no history.
                        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                            cachedAmbientLux = event.values[0];
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        // 不做任何处理
                    }
                };
                // 带 batching 参数注册（maxReportLatency>0 启用 batching）
                boolean registered = sm.registerListener(listener, lightSensor,
                        LIGHT_SAMPLING_PERIOD_US, LIGHT_MAX_REPORT_LATENCY_US, lightSensorHandler());
                // 传感器注册失败直接返回，保持缓存默认值（-1.0f），等同于无传感器
                if (!registered) return;
                // 注册成功后才写静态持有，后续注销时有据可查；失败路径下保持状态干净，避免注销时误操作一个从未注册过的 listener
                lightSensorManager = sm;
                // The manager and listener are stored together, so unregisterLightSensor sees
                // either both or neither.
                lightSensorListener = listener;
            } catch (Exception e) {
                // On an exception both fields stay null, so a later call can try registering
                // again.
                ODLog.w("[OneData]", "registerLightSensor: " + e.getMessage());
            }
        }
    }

    /**
     * 注销光照传感器监听并清空静态持有
     */
    public static void unregisterLightSensor() {
        synchronized (LIGHT_SENSOR_LOCK) {
            // Unregisters only when both fields are set, but always resets all state, including
            // the cached lux, so later snapshots stop reporting the last reading.
            if (lightSensorManager != null && lightSensorListener != null) {
                try {
                    lightSensorManager.unregisterListener(lightSensorListener);
                } catch (Exception e) {
                    ODLog.w("[OneData]", "unregisterLightSensor: " + e.getMessage());
                }
            }
            lightSensorManager = null;
            lightSensorListener = null;
            cachedAmbientLux = -1.0f;
        }
    }
}
