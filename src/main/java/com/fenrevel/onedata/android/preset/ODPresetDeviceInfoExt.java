/*
 * Gathers device, system and network attributes of the running app into a JSON object of event
 * properties. Both public collectors start from collectCommonProperties (user agent, brand, model,
 * emulator flag), and collectProperties then adds language, network type, WiFi name, root, VPN,
 * proxy, push-permission and carrier values. The user agent, brand, model, emulator and root
 * results are computed once and kept in static volatile fields, with the string "null" or -1
 * marking "not computed yet". Language, network type, VPN, proxy, push and carrier values are
 * re-read on every call, and the WiFi name keeps its last good value. Most probes catch their own
 * exceptions and fall back to "null", 0 or false, so one failing check does not stop collection.
 */
package com.fenrevel.onedata.android.preset;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.utils.ODEmulatorDetector;
import com.fenrevel.onedata.android.utils.ODJsonObject;
import com.fenrevel.onedata.android.utils.ODLog;
import com.fenrevel.onedata.android.utils.ODRootDetector;
import com.fenrevel.onedata.android.utils.ODSystemInformation;

import java.util.Locale;

import org.json.JSONObject;

/********************
 扩展设备信息 extended device information
 */
public class ODPresetDeviceInfoExt {
    // 设备信息
    private static volatile String user_agent = "null"; // 应用程序的 User-Agent
    private static volatile String device_brand = "null"; // 设备厂商品牌
    private static volatile String device_type = "null"; // 设备粗略型号
    /**
     * For both flags, -1 means not checked yet. The getters replace it with 0 or 1, and they also
     * store 0 after a detector exception, so a detector is not run again once it has finished or
     * failed.
     */
    private static volatile int is_simulate = -1; // 是否模拟器，0-否，1-是
    private static volatile int is_root = -1; // 手机是否 root，0-否，1-是
    // 网络信息
    private static volatile String wifi_name = "null"; // 最近一次获取到的 WiFi 名称，未获取到时为 "null"

    /**
     * Returns only the four common attributes and skips the network, root, VPN, proxy, push and
     * carrier probes. Like collectProperties it is synchronized on the class, so the lazy caches
     * are filled by one caller at a time.
     */
    public static synchronized JSONObject collectSimpleProperties() {
        JSONObject properties = collectCommonProperties().unwrap();
        return properties;
    }

    /**
     * is_root, is_vpn and push_status are added with put, as is is_simulate in the common part,
     * while the other values use putIfPresent. When a value is unknown, the getters here return
     * the string "null" rather than a Java null.
     */
    public static synchronized JSONObject collectProperties() {
        ODJsonObject properties = collectCommonProperties();
        // 系统信息
        properties.putIfPresent("language", getLanguage())
                .putIfPresent("network_type", getNetworkType());

        // WiFi 名称
        properties.putIfPresent("wifi_name", getWifiName());

        properties.put("is_root", getIsRoot())
                .put("is_vpn", getIsVpn())
                .putIfPresent("proxy_type", getProxyTypeValue())
                .put("push_status", getPushStatus())
                .putIfPresent("operator", getOperator());
        return properties.unwrap();
    }

    private static ODJsonObject collectCommonProperties() {
        //  设备信息
        ODJsonObject properties = new ODJsonObject();
        properties.putIfPresent("user_agent", getUserAgent());
        properties.putIfPresent("device_brand", getDeviceBrand());
        properties.putIfPresent("device_type", getDeviceType());
        properties.put("is_simulate", getIsSimulate());
        return properties;
    }

    /**
     * Built once and cached, in the form "package/version (model; Android release;
     * Scale/density)". If the package lookup fails, the version stays empty, so the result reads
     * "pkg/ (…)".
     */
    private static String getUserAgent() {
        if ("null".equals(user_agent)) {
            String packageName = ODConfigPrivate.getInstance().getContext().getPackageName();
            String deviceModel = android.os.Build.MODEL;
            String androidVersion = android.os.Build.VERSION.RELEASE;
            float screenScale = ODConfigPrivate.getInstance().getContext().getResources().getDisplayMetrics().density;

            // 获取版本号
            String appVersion = "";
            try {
                android.content.pm.PackageManager pm =
                    ODConfigPrivate.getInstance().getContext().getPackageManager();
                android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                // versionName may be null, and %s then renders it as the text "null" inside the
                // user agent.
                appVersion = packageInfo.versionName;
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                ODLog.w("[OneData]", "获取版本号异常: " + e.getMessage());
            }

            // Locale.US keeps the decimal separator a '.' whatever the device locale is. For
            // example, density 2.625 with version 1.2, model ModelX and release 14 gives "pkg/1.2
            // (ModelX; Android 14; Scale/2.63)", because %.2f rounds the density to two decimals.
            user_agent = String.format(java.util.Locale.US,
                "%s/%s (%s; Android %s; Scale/%.2f)",
                packageName, appVersion, deviceModel, androidVersion, screenScale);
        }
        return user_agent;
    }

    /**
     * Public and not synchronized. It reads Build.MODEL the first time it is called and then
     * always returns that cached value.
     */
    public static String getDeviceType() {
        if ("null".equals(device_type)) {
            device_type = Build.MODEL;
        }
        return device_type;
    }

    private static String getDeviceBrand() {
        if ("null".equals(device_brand)) {
            device_brand = Build.BRAND;
        }
        return device_brand;
    }

    /**
     * Only reached through the synchronized collectors. An exception is recorded as 0 (not an
     * emulator) rather than left at -1, so a throwing detector is not retried on later
     * collections.
     */
    private static int getIsSimulate() {
        if (is_simulate < 0) {
            try {
                is_simulate = ODEmulatorDetector.isEmulator() ? 1 : 0;
                ODLog.d("[OneData]", "模拟器检测结果: " + is_simulate);
            } catch (Exception e) {
                ODLog.w("[OneData]", "模拟器检测异常: " + e.getMessage());
                is_simulate = 0;
            }
        }
        return is_simulate;
    }

    /**
     * Uses the same cache-once pattern as getIsSimulate, but only collectProperties calls it, so
     * collectSimpleProperties never triggers root detection.
     */
    private static int getIsRoot() {
        if (is_root < 0) {
            try {
                is_root = ODRootDetector.isRooted() ? 1 : 0;
                ODLog.d("[OneData]", "Root检测结果: " + is_root);
            } catch (Exception e) {
                ODLog.w("[OneData]", "Root检测异常: " + e.getMessage());
                is_root = 0;
            }
        }
        return is_root;
    }

    // 系统与网络信息
    private static String getLanguage() {
        // On API 24 and higher, this takes the first entry of the default LocaleList, which is the
        // user's top preference; older versions use Locale.getDefault(). Only the language code is
        // returned, so zh-CN gives "zh".
        Locale current = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? android.os.LocaleList.getDefault().get(0)
                : Locale.getDefault();
        return current.getLanguage();
    }

    /**
     * Not cached. Whatever ODSystemInformation reports is lower-cased, so a value like "WIFI" is
     * sent as "wifi".
     */
    private static String getNetworkType() {
        return ODSystemInformation.getInstance(ODConfigPrivate.getInstance().getContext())
                .getCurrentNetworkType().toLowerCase();
    }

    /**
     * 获取当前连接的 WiFi 名称（SSID）
     */
    private static String getWifiName() {
        // Asks WifiManager on every call, but wifi_name changes only when a usable SSID comes
        // back. When there is no manager, no connection info, an unusable SSID or an exception,
        // the method returns the previous SSID or "null".
        try {
            WifiManager wifiManager = (WifiManager) ODConfigPrivate.getInstance()
                .getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) return wifi_name;

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // "<unknown ssid>" is the placeholder the platform returns when the SSID is not
                // available to the app, so it is treated like an empty name.
                String ssid = wifiInfo.getSSID();
                // 如果 SSID 非空，则使用完整的 SSID
                if (ssid != null && !ssid.isEmpty() && !"<unknown ssid>".equals(ssid)) {
                    // 移除引号（如果有）
                    if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        // Only a name quoted at both ends is stripped, so "\"Office\"" becomes
                        // Office, while an unquoted name such as a raw hex SSID is kept as it is.
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }
                    wifi_name = ssid;
                    ODLog.d("[OneData]", "获取 WiFi 名称: " + wifi_name);
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "获取 WiFi 名称异常: " + e.getMessage());
        }
        return wifi_name;
    }

    /**
     * 获取当前手机的网络运营商
     * @return 当前设备的运营商，无法获取时为 "null"
     */
    public static String getOperator() {
        // Reads the SIM operator name on every call without caching it. TextUtils.isEmpty covers
        // both null and "", and together with any exception (for example a null service), either
        // case leads to the string "null".
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ODConfigPrivate.getInstance()
                .getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String operatorName = telephonyManager.getSimOperatorName();
            if (!TextUtils.isEmpty(operatorName)) {
                return operatorName;
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "获取运营商信息异常: " + e.getMessage());
        }
        return "null";
    }

    /**
     * 检测 VPN 是否连接
     * @return true 如果 VPN 处于连接状态
     */
    private static boolean isVpnConnect() {
        // Returns false both when no VPN is found and when the check cannot run (no context, no
        // ACCESS_NETWORK_STATE permission, no ConnectivityManager). So is_vpn = 0 does not tell
        // these cases apart.
        try {
            Context context = ODConfigPrivate.getInstance().getContext();
            if (context == null) {
                return false;
            }

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }

            // From API 23 on, only the currently active network is checked for a VPN transport; a
            // VPN on a non-default network is not counted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork == null) {
                    return false;
                }
                NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (caps == null) {
                    return false;
                }
                return caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            } else {
                // API 23 以下遍历所有网络
                Network[] networks = connectivityManager.getAllNetworks();
                if (networks != null) {
                    for (Network network : networks) {
                        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
                        if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "VPN 检测异常: " + e.getMessage());
        }
        return false;
    }

    /**
     * 检测设备是否连接 VPN
     * @return 1 表示连接 VPN，0 表示未连接
     */
    private static int getIsVpn() {
        // isVpnConnect already catches its own exceptions. This wrapper turns the boolean into 1
        // or 0 for the JSON and logs it, and it re-runs the check on every collection.
        try {
            boolean vpn = isVpnConnect();
            int result = vpn ? 1 : 0;
            ODLog.d("[OneData]", "VPN 检测结果: " + result);
            return result;
        } catch (Exception e) {
            ODLog.w("[OneData]", "VPN 检测异常: " + e.getMessage());
            return 0;
        }
    }

    /**
     * 基于目标系统上的 SDK 等级，获取用于 HTTP/HTTPS 请求的代理类型
     * @return 代理类型，"null" 表示无代理，否则为 "PAC"/"HTTP"/"HTTPS"/"SOCKS"
     */
    private static String getProxyType() {
        // Checks sources in a fixed order and returns the first match: the default proxy's PAC URL
        // ("PAC"), the default proxy host ("HTTP"), Settings.Global HTTP_PROXY ("HTTP"), then the
        // JVM properties http.proxyHost ("HTTP"), https.proxyHost ("HTTPS") and socksProxyHost
        // ("SOCKS"). For example, with no default proxy but a global setting of "host:8080", the
        // result is "HTTP".
        try {
            Context context = ODConfigPrivate.getInstance().getContext();
            if (context == null) {
                return "null";
            }

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
                return "null";
            }

            // 优先使用 ConnectivityManager（API 23+）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    // With no active network, the ConnectivityManager check is skipped entirely
                    // and detection falls through to the global setting.
                    if (connectivityManager != null && connectivityManager.getActiveNetwork() != null) {
                        android.net.ProxyInfo proxyInfo = connectivityManager.getDefaultProxy();
                        if (proxyInfo != null) {
                            // 检查 PAC URL
                            android.net.Uri pacUrl = proxyInfo.getPacFileUrl();
                            if (pacUrl != null && !android.net.Uri.EMPTY.equals(pacUrl)) {
                                String pacUrlStr = pacUrl.toString();
                                // A PAC URL that is empty or exactly "DIRECT" does not count, and
                                // the host check below still runs.
                                if (!TextUtils.isEmpty(pacUrlStr) && !pacUrlStr.equals("DIRECT")) {
                                    ODLog.d("[OneData]", "检测到 PAC 自动配置: " + pacUrlStr);
                                    return "PAC";
                                }
                            }

                            // 检查 HTTP 代理
                            String host = proxyInfo.getHost();
                            if (!TextUtils.isEmpty(host)) {
                                ODLog.d("[OneData]", "检测到 HTTP 代理: " + host + ":" + proxyInfo.getPort());
                                return "HTTP";
                            }
                        }
                    }
                } catch (Exception e) {
                    ODLog.w("[OneData]", "ConnectivityManager 代理检测失败: " + e.getMessage());
                }
            }

            // 回退到 Settings.Global
            try {
                String host = android.provider.Settings.Global.getString(
                    context.getContentResolver(),
                    android.provider.Settings.Global.HTTP_PROXY
                );
                // Null, empty and ":0" all count as no global proxy.
                if (!TextUtils.isEmpty(host) && !host.equals(":0")) {
                    ODLog.d("[OneData]", "检测到系统全局代理: " + host);
                    return "HTTP";
                }
            } catch (Exception e) {
                ODLog.w("[OneData]", "Settings.Global 代理检测失败: " + e.getMessage());
            }

            // 使用系统属性作为最后回退
            String httpProxy = System.getProperty("http.proxyHost");
            if (!TextUtils.isEmpty(httpProxy)) {
                ODLog.d("[OneData]", "System.getProperty 检测到 HTTP 代理: " + httpProxy + ":"
                        + System.getProperty("http.proxyPort"));
                return "HTTP";
            }

            String httpsProxy = System.getProperty("https.proxyHost");
            if (!TextUtils.isEmpty(httpsProxy)) {
                ODLog.d("[OneData]", "System.getProperty 检测到 HTTPS 代理");
                return "HTTPS";
            }

            String socksProxy = System.getProperty("socksProxyHost");
            if (!TextUtils.isEmpty(socksProxy)) {
                ODLog.d("[OneData]", "System.getProperty 检测到 SOCKS 代理");
                return "SOCKS";
            }

            return "null";

        } catch (Exception e) {
            ODLog.w("[OneData]", "代理检测异常: " + e.getMessage());
            return "null";
        }
    }

    /**
     * 获取代理类型（带异常处理）
     * @return 代理类型，"null" 表示无代理
     */
    private static String getProxyTypeValue() {
        // getProxyType already catches all exceptions. This wrapper adds a debug log of the final
        // value and its own "null" fallback.
        try {
            String proxyType = getProxyType();
            ODLog.d("[OneData]", "代理类型: " + proxyType);
            return proxyType;
        } catch (Exception e) {
            ODLog.w("[OneData]", "代理检测异常: " + e.getMessage());
            return "null";
        }
    }

    /**
     * 检测应用是否拥有推送通知权限
     * @return "Authorized" 表示已授权，"Denied" 表示已拒绝，"null" 表示无法检测
     */
    private static String getPushStatus() {
        // Reports the app-level notification switch from NotificationManagerCompat. It is "null"
        // only when the check throws, never when notifications are merely turned off.
        try {
            boolean enabled = NotificationManagerCompat.from(ODConfigPrivate.getInstance().getContext())
                    .areNotificationsEnabled();
            return enabled ? "Authorized" : "Denied";
        } catch (Exception e) {
            ODLog.w("[OneData]", "推送状态检测异常: " + e.getMessage());
            return "null";
        }
    }
}
