/*
 * Assembles the preset common properties this SDK attaches, held in static string fields. The host
 * fills most of them through setters, and a few are filled lazily on first read.
 * getCommonProperties builds the shared core. collectProperties adds IP addresses and the tec,
 * device_info_ext and device_info blocks from sibling collectors. collectSimpleProperties adds
 * only the lighter variants of the last two. Fields start as the literal string "null", which the
 * lazy getters treat as "not resolved yet", and getAutoDeviceId derives and persists a device id
 * through ODPrefsHelper under its own lock.
 */
package com.fenrevel.onedata.android.preset;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.preference.ODPrefsHelper;
import com.fenrevel.onedata.android.session.ODActiveSessionManager;
import com.fenrevel.onedata.android.utils.ODJsonObject;
import com.fenrevel.onedata.android.utils.ODLocationHelper;
import com.fenrevel.onedata.android.utils.ODLog;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 预置公共属性类
 */
public class ODPresetCommonProperties {

    /**
     * Guards only the read-generate-save sequence in getAutoDeviceId. It is separate from the
     * class monitor taken by the synchronized collect methods, so neither blocks the other.
     */
    private static final Object AUTO_DEVICE_ID_LOCK = new Object();

    /**
     * SDK 版本
     */
    static final String sdk_version = "2.2.0";

    /**
     * 插件版本
     */
    private static volatile String plugin_version = "null";

    /**
     * 用户ID
     */
    private static volatile String user_id = "null";

    /**
     * 设备ID
     */
    private static volatile String device_id = "null";

    /**
     * 唯一标识符
     */
    private static volatile String unique_device_id = "null";

    /**
     * 内部应用ID
     */
    private static volatile String internal_app_id = "null";

    /**
     * App store id
     */
    private static volatile String store_id = "null";

    /**
     * 应用包名
     */
    private static volatile String bundle_id = "null";

    /**
     * GPS坐标
     */
    private static volatile String gps = "null";

    /**
     * App 版本
     */
    private static volatile String app_version = "null";

    /**
     * 热升级版本
     */
    private static volatile String hot_version = "null";

    /**
     * 下载渠道ID
     */
    private static volatile String channel_id = "null";

    /**
     * 访客ID
     */
    private static volatile String visitor_id = "null";


    /**
     * 地理位置抓取
     */
    static volatile Location location;

    /**
     * 收集预置属性
     *
     * @return 预置公共属性
     */
    public synchronized static JSONObject collectProperties() {
        // Starts from the core map of getCommonProperties and appends the extra keys in this
        // order. The two IP getters walk every network interface on each call instead of caching,
        // which makes this the heavier collector.
        return ODPresetCommonProperties.getCommonProperties()
            .putIfPresent("client_ip_v4", getIpV4())
            .putIfPresent("client_ip_v6", getIpV6())
            .putIfNonEmpty("tec", ODPresetTecInfo.collectProperties())
            .putIfNonEmpty("device_info_ext", ODPresetDeviceInfoExt.collectProperties())
            .putIfNonEmpty("device_info", ODPresetDeviceInfo.collectProperties())
            .unwrap()
            ;
    }

    /**
     * Same core map as collectProperties, but without client IPs or tec. It uses the simple device
     * collectors, and ODPresetDeviceInfo.collectSimpleProperties leaves out gaid.
     */
    public synchronized static JSONObject collectSimpleProperties() {
        return ODPresetCommonProperties.getCommonProperties()
            .putIfNonEmpty("device_info_ext", ODPresetDeviceInfoExt.collectSimpleProperties())
            .putIfNonEmpty("device_info", ODPresetDeviceInfo.collectSimpleProperties())
            .unwrap()
            ;
    }

    /**
     * 采集 session 快照属性，仅包含轻量级属性。
     */
    public static JSONObject collectSnapshotProperties() {
        // Not synchronized. It skips the GPS, bundle, position and device-id lookups, although
        // getAppVersion may still query the PackageManager on its first call. Every key goes
        // through put, unlike the conditional putIfPresent used in getCommonProperties.
        return new ODJsonObject()
            .put("sdk_version", ODPresetCommonProperties.sdkVersion())
            .put("plugin_version", ODPresetCommonProperties.pluginVersion())
            .put("user_id", ODPresetCommonProperties.getUserId())
            .put("app_version", ODPresetCommonProperties.getAppVersion())
            .put("hot_version", ODPresetCommonProperties.getHotVersion())
            .put("session_id", ODConfigPrivate.getInstance().getSessionId())
            .put("active_session_id", ODActiveSessionManager.getInstance().getActiveSessionId())
            .unwrap();
    }

    /**
     * 组装公共属性集合
     *
     * @return 预置公共属性
     */
    private static ODJsonObject getCommonProperties() {
        ODJsonObject properties = new ODJsonObject();

        // Keys are added in this order. bundle_id, session_id and active_session_id go through put
        // rather than putIfPresent. getGps and getPositionInfo may query location on every call
        // while no fix is cached.
        properties.putIfPresent("sdk_version", ODPresetCommonProperties.sdkVersion())
            .putIfPresent("plugin_version", ODPresetCommonProperties.pluginVersion())
            .putIfPresent("user_id", ODPresetCommonProperties.getUserId())
            .putIfPresent("device_id", ODPresetCommonProperties.getDeviceId())
            .putIfPresent("unique_device_id", ODPresetCommonProperties.getUniqueDeviceId())
            .putIfPresent("internal_app_id", ODPresetCommonProperties.getInternalAppId())
            .putIfPresent("app_store_id", ODPresetCommonProperties.getStoreID())
            .put("bundle_id", ODPresetCommonProperties.getBundleId())
            .putIfPresent("gps", ODPresetCommonProperties.getGps())
            .putIfNonEmpty("position_info", ODPresetCommonProperties.getPositionInfo())
            .putIfPresent("app_version", ODPresetCommonProperties.getAppVersion())
            .putIfPresent("hot_version", ODPresetCommonProperties.getHotVersion())
            .put("session_id", ODConfigPrivate.getInstance().getSessionId())
            .put("active_session_id", ODActiveSessionManager.getInstance().getActiveSessionId())
            .putIfPresent("visitor_id", ODPresetCommonProperties.getVisitorId())
            .putIfPresent("channel_id", ODPresetCommonProperties.getDownloadChannelId())
        ;

        return properties;
    }

    /**
     * SDK 版本
     *
     * @return SDK版本号
     */
    public static String sdkVersion() {
        return ODPresetCommonProperties.sdk_version;
    }

    /**
     * 返回插件版本
     *
     * @return 插件版本
     */
    private static String pluginVersion() {
        return ODPresetCommonProperties.plugin_version;
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    private static String getUserId() {
        return ODPresetCommonProperties.user_id;
    }

    /**
     * 获取设备ID
     *
     * @return 设备ID
     */
    public static String getDeviceId() {
        return ODPresetCommonProperties.device_id;
    }

    /**
     * 获取唯一标识符
     *
     * @return 唯一标识符
     */
    private static String getUniqueDeviceId() {
        return ODPresetCommonProperties.unique_device_id;
    }

    /**
     * 获取内部应用id
     *
     * @return 内部应用id
     */
    public static String getInternalAppId() {
        return ODPresetCommonProperties.internal_app_id;
    }

    /**
     * 获取 App Store ID
     *
     * @return App Store ID
     */
    private static String getStoreID() {
        return store_id;
    }

    /**
     * 获取应用 id
     *
     * @return 应用 bundle id
     */
    private static String getBundleId() {
        // Filled from the package name on first use, then cached. Later calls skip the Context
        // lookup.
        if ("null".equals(ODPresetCommonProperties.bundle_id)) {
            ODPresetCommonProperties.bundle_id = ODConfigPrivate.getInstance().getContext().getPackageName();
        }

        return ODPresetCommonProperties.bundle_id;
    }

    /**
     * 获取 GPS 位置
     *
     * @return GPS 位置
     */
    private static String getGps() {
        // gps only leaves "null" once a Location arrives. A device with no location therefore
        // retries ODLocationHelper on every collection.
        if ("null".equals(ODPresetCommonProperties.gps)) {
            ODPresetCommonProperties.location = ODLocationHelper.getLocation(ODConfigPrivate.getInstance().getContext());

            if (ODPresetCommonProperties.location != null) {
                // Longitude comes first, separated by a space: longitude 116.4 and latitude 39.9
                // give "116.4 39.9".
                ODPresetCommonProperties.gps = String.format("%s %s", ODPresetCommonProperties.location.getLongitude(), ODPresetCommonProperties.location.getLatitude());
            }
        }

        return ODPresetCommonProperties.gps;
    }

    /**
     * 获取 App 版本
     *
     * @return App 版本
     */
    public static String getAppVersion() {
        // Once resolved, the cached version is returned without touching the PackageManager.
        if (!"null".equals(ODPresetCommonProperties.app_version)) {
            return ODPresetCommonProperties.app_version;
        }

        try {
            Context context = ODConfigPrivate.getInstance().getContext();
            // The versionName is cached for later calls.
            ODPresetCommonProperties.app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            return ODPresetCommonProperties.app_version;
        } catch (PackageManager.NameNotFoundException e) {
            ODLog.w("[OneData]", e.toString());
            // On NameNotFoundException the field is left as "null", so the next call tries the
            // PackageManager again.
            return "null";
        }
    }

    /**
     * 获取当前应用的热更新版本
     *
     * @return 热更新版本号,未设置返回 "null"
     */
    private static String getHotVersion() {
        return ODPresetCommonProperties.hot_version;
    }

    /**
     * 获取下载渠道 ID
     *
     * @return 下载渠道 ID
     */
    public static String getDownloadChannelId() {
        return ODPresetCommonProperties.channel_id;
    }

    /**
     * 获取访客ID
     *
     * @return 访客ID
     */
    public static String getVisitorId() {
        return ODPresetCommonProperties.visitor_id;
    }

    /**
     * 获取位置信息
     *
     * @return 位置信息
     */
    private static JSONObject getPositionInfo() {
        return ODPresetPositionInfo.collectProperties();
    }

    /**
     * 设置热更新版本号
     *
     * @param hot_version 热更新版本号
     */
    public static void setHotVersion(String hot_version) {
        ODPresetCommonProperties.hot_version = hot_version;
    }

    /**
     * 设置插件版本号
     *
     * @param version 插件版本号
     */
    public static void setPluginVersion(String version) {
        ODPresetCommonProperties.plugin_version = version;
    }

    /**
     * 设置用户ID
     *
     * @param userId 用户ID
     */
    public static void setUserId(String userId) {
        ODPresetCommonProperties.user_id = userId;
    }

    /**
     * 设置设备ID
     *
     * @param deviceId 设备ID
     */
    public static void setDeviceId(String deviceId) {
        ODPresetCommonProperties.device_id = deviceId;
    }

    /**
     * 设置唯一标识符
     *
     * @param uniqueDeviceId 唯一标识符
     */
    public static void setUniqueDeviceId(String uniqueDeviceId) {
        ODPresetCommonProperties.unique_device_id = uniqueDeviceId;
    }

    /**
     * 设置内部应用ID
     *
     * @param internalAppId 内部应用ID
     */
    public static void setInternalAppId(String internalAppId) {
        ODPresetCommonProperties.internal_app_id = internalAppId;
    }

    /**
     * 设置 App Store ID
     *
     * @param storeID App Store ID
     */
    public static void setStoreID(String storeID) {
        ODPresetCommonProperties.store_id = storeID;
    }

    /**
     * 设置访客ID
     *
     * @param visitorId 访客ID
     */
    public static void setVisitorId(String visitorId) {
        ODPresetCommonProperties.visitor_id = visitorId;
    }

    /**
     * 设置下载渠道 ID
     *
     * @param channel_id 下载渠道 ID
     */
    public static void setDownloadChannelId(String channel_id) {
        ODPresetCommonProperties.channel_id = channel_id;
    }

    /**
     * 获取自动生成的设备 id（生成后持久化）
     * 用户的 android_id 有效并且非空时，使用 android_id + appid，
     * 用户的 android_id 无效或者为空时，使用随机数生成唯一设备 id + appid
     */
    public static String getAutoDeviceId() {
        // One lock covers the read, the generation and the save, so two threads arriving first
        // cannot both generate and store different ids. apply() makes the saved value visible in
        // memory to the next caller at once.
        synchronized (AUTO_DEVICE_ID_LOCK) {
            ODConfigPrivate configPrivate = ODConfigPrivate.getInstance();
            Context context = configPrivate.getContext();
            String appId = configPrivate.getAppId();
            String autoDeviceId = ODPrefsHelper.getAutoDeviceId(context);

            // Once saved, the stored id is returned unchanged on every later call, even if
            // ANDROID_ID or the app id changes afterwards.
            if (!TextUtils.isEmpty(autoDeviceId)) {
                return autoDeviceId;
            }

            String androidId = null;
            try {
                // Any exception is logged and leaves androidId null, which isInvalidAndroidId
                // rejects. Generation then falls back to a random UUID.
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                ODLog.w("[OneData]", "读取 ANDROID_ID 失败: " + e.getMessage());
            }

            String id = androidId;
            if (isInvalidAndroidId(id)) {
                id = UUID.randomUUID().toString();
            }
            // Example: ANDROID_ID " ABC123 " with app id "app1" yields "abc123app1". A UUID string
            // is already lowercase hex, so for it only the app id suffix changes anything.
            id = id.trim()
                    .toLowerCase(Locale.US);

            // A null app id is appended as the text "null", as Java string concatenation does.
            id += appId;

            ODPrefsHelper.saveAutoDeviceId(context, id);
            return id;
        }
    }

    /**
     * Same derivation as getAutoDeviceId, but the random id comes in as a parameter and neither
     * Settings nor preferences are touched. A valid androidId wins over randomId, and the trimmed,
     * lowercased id gets appId appended.
     */
    static String buildAutoDeviceId(String androidId, String appId, String randomId) {
        String id = isInvalidAndroidId(androidId) ? randomId : androidId;
        return id.trim()
                .toLowerCase(Locale.US)
                + appId;
    }

    /**
     * An id is invalid when it is null, empty or blank after trimming, equals "unknown" in any
     * case, equals the single fixed constant below, or consists only of zeros. For example "
     * UNKNOWN " and "0000" are rejected, while "a0" is accepted.
     */
    private static boolean isInvalidAndroidId(String androidId) {
        if (androidId == null || androidId.isEmpty()) {
            return true;
        }

        String normalized = androidId.trim()
                .toLowerCase(Locale.US);
        return normalized.isEmpty()
                || "unknown".equals(normalized)
                || "9774d56d682e549c".equals(normalized)
                || normalized.matches("0+");
    }


    /**
     * 获取 ipv4 地址
     *
     * @return ipv4
     */
    private static String getIpV4() {
        try {
            // Collections.list turns the enumeration into a list. If getNetworkInterfaces returns
            // null, the resulting exception is caught below and yields "null".
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                for (InetAddress addr : Collections.list(networkInterface.getInetAddresses())) {
                    // Returns the first non-loopback IPv4 address in interface enumeration order.
                    // Which address that is depends on the order the platform reports.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", e.toString());
        }

        // The string "null" is returned both on failure and when no interface has a non-loopback
        // IPv4 address.
        return "null";
    }

    /**
     * 获取 ipv6 地址
     *
     * @return ipv6
     */
    private static String getIpV6() {
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                for (InetAddress addr : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 link-local addresses are not filtered out, so the first non-loopback
                    // IPv6 address of any scope is taken.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet6Address) {
                        String ip = addr.getHostAddress();
                        if (ip == null) {
                            // A null host address skips to the next address instead of ending the
                            // search.
                            continue;
                        }
                        // 截断 IPv6 地址中的 scope id (如 %wlan0)
                        int index = ip.indexOf('%');
                        // For example "fe80::1%wlan0" becomes "fe80::1". The index > 0 test leaves
                        // a string that starts with '%' unchanged.
                        return index > 0 ? ip.substring(0, index) : ip;
                    }
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", e.toString());
        }

        return "null";
    }
}
