/*
 * Supplies the device_info block. getCommonProperties gathers the id set through setAppsflyerId,
 * ANDROID_ID, the fixed os "android", the OS release and the current network status.
 * collectProperties adds the advertising id from Google Play Services, and collectSimpleProperties
 * does not. Most string fields use "null" to mean "not resolved yet" and are filled lazily, then
 * cached. Screen size and a per-process random session id have their own locks.
 */
package com.fenrevel.onedata.android.preset;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.utils.ODJsonObject;
import com.fenrevel.onedata.android.utils.ODLog;
import com.fenrevel.onedata.android.utils.ODSystemInformation;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class ODPresetDeviceInfo {

    private static final Object SCREEN_LOCK = new Object();

    /**
     * Zero means "not measured yet". Both dimensions are filled together by whichever getter runs
     * first.
     */
    private static volatile int screen_width;
    private static volatile int screen_height;

    /**
     * Process-wide random id created on the first getSessionId call. No code in this class resets
     * it.
     */
    private static volatile String sessionId = "null";

    private static final Object SESSION_LOCK = new Object();

    private static volatile String android_id = "null";

    private static volatile String gaid = "null";

    private static volatile String appsflyer_id = "null";

    private static volatile String system_version = "null";

    private static final String os = "android";

    /**
     * 收集设备信息
     *
     * @return 预置设备信息
     */
    public synchronized static JSONObject collectProperties() {
        return ODPresetDeviceInfo.getCommonProperties()
            .putIfPresent("gaid", ODPresetDeviceInfo.getGaid())
            .unwrap()
            ;
    }

    /**
     * Leaves out gaid, so this path never calls into Google Play Services.
     */
    public synchronized static JSONObject collectSimpleProperties() {
        return ODPresetDeviceInfo.getCommonProperties()
            .unwrap()
            ;
    }

    private static ODJsonObject getCommonProperties() {
        ODJsonObject properties = new ODJsonObject();
        // net_status is queried on every call, while the string values come from cached fields.
        properties
            .putIfPresent("appsflyer_id", ODPresetDeviceInfo.getAppsflyerId())
            .putIfPresent("android_id", ODPresetDeviceInfo.getAndroidId())
            .put("os", ODPresetDeviceInfo.getOS())
            .putIfPresent("system_version", ODPresetDeviceInfo.getSystemVersion())
            .put("net_status", ODPresetDeviceInfo.getNetStatus())
        ;

        return properties;
    }

    /**
     * 获取屏幕宽度和高度
     *
     * @return 屏幕宽度和高度数组
     */
    private static int[] getScreenSize() {
        // Index 0 holds widthPixels and index 1 holds heightPixels from the default display's
        // current metrics.
        int[] wh = new int[2];
        Context context = ODConfigPrivate.getInstance().getContext();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        wh[0] = metrics.widthPixels;
        wh[1] = metrics.heightPixels;
        return wh;
    }

    public static int getScreenWidth() {
        synchronized (SCREEN_LOCK) {
            // A zero width triggers a fresh measurement that also overwrites the height, so both
            // values always come from the same reading.
            if (ODPresetDeviceInfo.screen_width == 0) {
                int[] wh = ODPresetDeviceInfo.getScreenSize();
                ODPresetDeviceInfo.screen_width = wh[0];
                ODPresetDeviceInfo.screen_height = wh[1];
            }
            return ODPresetDeviceInfo.screen_width;
        }
    }

    public static int getScreenHeight() {
        synchronized (SCREEN_LOCK) {
            if (ODPresetDeviceInfo.screen_height == 0) {
                int[] wh = ODPresetDeviceInfo.getScreenSize();
                ODPresetDeviceInfo.screen_width = wh[0];
                ODPresetDeviceInfo.screen_height = wh[1];
            }
            return ODPresetDeviceInfo.screen_height;
        }
    }

    public static String getSessionId() {
        synchronized (SESSION_LOCK) {
            if ("null".equals(ODPresetDeviceInfo.sessionId)) {
                ODPresetDeviceInfo.sessionId = UUID.randomUUID().toString();
            }
            return ODPresetDeviceInfo.sessionId;
        }
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId() {
        // Once a non-"null" value is cached, it is returned without reading Settings again.
        if (!"null".equals(ODPresetDeviceInfo.android_id)) {
            return ODPresetDeviceInfo.android_id;
        }

        try {
            Context context = ODConfigPrivate.getInstance().getContext();
            ODPresetDeviceInfo.android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // On failure the field keeps "null", so the next call retries the lookup.
            ODLog.w("[OneData]", "getAndroidId 失败: " + e.getMessage());
        }
        return ODPresetDeviceInfo.android_id;
    }

    /**
     * 通过 Google Play Services 同步获取 Google Advertising ID（GAID）
     * <p>
     * 全零 ID 视为无效，不会被缓存。
     *
     * @return 广告 ID，获取失败时返回 "null"
     */
    private static String getGaid() {
        // getAdvertisingIdInfo blocks, and the library throws when it is called on the main
        // thread. Catching Throwable also covers a missing Play Services dependency. Whenever
        // nothing is cached, gaid stays "null" and the next call asks again.
        if ("null".equals(ODPresetDeviceInfo.gaid)) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ODConfigPrivate.getInstance().getContext());
                if (!"00000000-0000-0000-0000-000000000000".equals(adInfo.getId())) {
                    ODPresetDeviceInfo.gaid = adInfo.getId();
                }
            } catch (Throwable e) {
                ODLog.w("[OneData]", "getGaid 失败: " + e.getMessage());
            }
        }

        return ODPresetDeviceInfo.gaid;
    }

    private static String getAppsflyerId() {
        return ODPresetDeviceInfo.appsflyer_id;
    }

    public static void setAppsflyerId(String appsflyerId) {
        ODPresetDeviceInfo.appsflyer_id = appsflyerId;
    }

    private static String getOS() {
        return ODPresetDeviceInfo.os;
    }

    /**
     * 获取系统版本
     *
     * @return 系统版本
     */
    public static String getSystemVersion() {
        if ("null".equals(ODPresetDeviceInfo.system_version)) {
            // Build.VERSION.RELEASE is a string such as "14", read once and cached.
            ODPresetDeviceInfo.system_version = Build.VERSION.RELEASE;
        }

        return ODPresetDeviceInfo.system_version;
    }

    /**
     * 获取网络状态
     *
     * @return 网络状态
     */
    private static int getNetStatus() {
        try {
            ODSystemInformation systemInfo = ODSystemInformation.getInstance(ODConfigPrivate.getInstance().getContext());
            return systemInfo.getNetStatus();
        } catch (Exception e) {
            ODLog.w("[OneData]", "getNetStatus 异常: " + e.getMessage());
        }

        // The fallback of 0 is used only when getting or querying ODSystemInformation throws.
        return 0;
    }

    public static String getDeviceDate() {
        // Formats the current wall-clock time.
        return getDeviceDate(System.currentTimeMillis());
    }

    public static String getDeviceDate(long event_time) {
        String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
        Date nowTime = new Date(event_time);
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads. It uses the default time zone: event_time 0 prints "1970-01-01 08:00:00.000" on
        // a UTC+8 device.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATETIME_FORMAT, Locale.US);
        return simpleDateFormat.format(nowTime);
    }
}
