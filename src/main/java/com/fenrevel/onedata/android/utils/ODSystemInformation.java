/*
 * Caches device and network facts for the app: install times read once from package info, the
 * current network type ("WIFI", "2G" to "5G", or "null") and a net status that combines system
 * connectivity with a probe result supplied from outside. A lazily created singleton registers an
 * observer in its constructor: a default-network callback on API 24 and up, or a connectivity
 * broadcast receiver below that. Those callbacks flag type changes, update the cached status,
 * discard the probe result and run an optional listener when a network appears.
 * getCurrentNetworkType re-detects only when nothing is cached or a change was flagged.
 * getNetStatus returns 0, a fresh probe value or 2.
 */
package com.fenrevel.onedata.android.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public class ODSystemInformation {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile ODSystemInformation sInstance;

    private final Context mContext;

    private long firstInstallTime;
    /**
     * True when the first install time equals the last update time; stays false, and
     * firstInstallTime stays 0, if the package lookup throws.
     */
    private boolean hasNotUpdated;
    /**
     * Set by onAvailable or the legacy receiver, then read and cleared by getCurrentNetworkType;
     * writes hold the instance monitor that the synchronized getter also uses.
     */
    private boolean isNetWorkChanged = false;
    /**
     * Java null means never detected and forces detection, while the string "null" is a detected
     * or reset "no network" value that is kept until a change is flagged.
     */
    private String currentNetworkType;
    private final boolean mHasNetworkStatePermission;
    /**
     * -1 means not yet detected, 0 means no validated internet, 1 means validated internet;
     * getNetStatus fills it lazily and the observers overwrite it.
     */
    private volatile int currentNetStatus = -1;

    // 网络真实探测结果缓存
    private static final long PROBE_VALID_DURATION_MS = 30000;
    /**
     * -1 means no usable probe; markNetworkProbeResult stores 0 or 1, and every observed network
     * change resets it to -1.
     */
    private volatile int lastProbeResult = -1;
    /**
     * Taken from elapsedRealtime, which keeps counting in deep sleep and ignores wall-clock
     * changes, so the 30 s freshness window cannot be skewed.
     */
    private volatile long lastProbeElapsedMs = 0;

    // Android 7.0+ 网络可用状态变化回调
    private volatile android.net.Network mDefaultNetwork;
    private volatile Runnable mNetworkAvailableListener;

    // Android 7.0 以下 BroadcastReceiver 上一次状态
    private boolean mLegacyHasNetwork = false;

    private ODSystemInformation(Context context) {
        // The singleton keeps the application context, so it never holds on to the Activity or
        // Service that first called getInstance.
        mContext = context.getApplicationContext();
        // Checked before any observer is registered; without this permission no callback or
        // receiver is set up and the getters use their fallbacks.
        mHasNetworkStatePermission = checkHasPermission(mContext, "android.permission.ACCESS_NETWORK_STATE");
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.firstInstallTime = packageInfo.firstInstallTime;
            this.hasNotUpdated = this.firstInstallTime == packageInfo.lastUpdateTime;
            ODLog.d("[OneData]", "App首次安装时间: " + packageInfo.firstInstallTime + ", 最后一次更新时间: " + packageInfo.lastUpdateTime);
        } catch (Exception exception) {
            ODLog.w("[OneData]", exception.toString());
        }

        if (mHasNetworkStatePermission) {
            try {
                initNetworkObserver();
            } catch (Exception exception) {
                ODLog.w("[OneData]", "初始化网络监听器异常: " + exception.getMessage());
            }
        } else {
            ODLog.w("[OneData]", "缺少 ACCESS_NETWORK_STATE 权限，网络检测功能不可用");
        }
    }

    /**
     * Calls checkSelfPermission by reflection, first on the support-library ContextCompat and then
     * on the androidx one. It returns false only when the call returns a nonzero int (granted is
     * 0), so any reflection failure ends in true.
     */
    private boolean checkHasPermission(Context context, String permission) {
        //check if has permission

        Class cls = null;
        try {
            cls = Class.forName("android.support.v4.content.ContextCompat");
        } catch (Exception ignored) {
        }
        if (null == cls) {
            try {
                cls = ContextCompat.class;
            } catch (Exception ignored) {
            }
        }
        if (null == cls) {
            return true;
        }
        try {
            Method m = cls.getMethod("checkSelfPermission", new Class[]{Context.class, String.class});
            Object result = m.invoke(null, context, permission);
            if (result != null) {
                if (((Integer) result).intValue() != 0) {
                    ODLog.w("[OneData]", String.format("没有%s的权限", new Object[]{permission}));
                    return false;
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", e.toString());
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    private String detectCurrentNetworkType() {
        try {
            String networkType = "null";
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService("connectivity");
            if (connectivityManager == null) {
                return "null";
            }

            if (Build.VERSION.SDK_INT >= 23) {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null) {
                    return "null";
                }

                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                if (nc == null) {
                    return "null";
                }

                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    networkType = "WIFI";
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService("phone");
                    networkType = detectMobileNetworkGeneration(mContext, telephonyManager, connectivityManager);
                }
            } else {
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                    networkType = "WIFI";
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService("phone");
                    networkType = detectMobileNetworkGeneration(mContext, telephonyManager, connectivityManager);
                }
            }
            return networkType;
        } catch (Exception exception) {
            ODLog.w("[OneData]", "获取网络类型异常: " + exception.getMessage());
            return "null";
        }
    }

    @SuppressLint("MissingPermission")
    private String detectMobileNetworkGeneration(Context context, TelephonyManager telephonyManager, ConnectivityManager connectivityManager) {
        int networkType = 0;

        if (telephonyManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (checkHasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                        try {
                            networkType = telephonyManager.getDataNetworkType();
                        } catch (SecurityException se) {
                            ODLog.w("[OneData]", se.getMessage());
                        }
                    }
                }

                // This step is also reached when getDataNetworkType threw a SecurityException and
                // left the value at 0.
                if (networkType == 0) {
                    // Below API 30 getNetworkType is called without checking permission; on 30 and
                    // up it needs READ_PHONE_STATE, the same as the step before.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                            || checkHasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                        networkType = telephonyManager.getNetworkType();
                    }
                }
            } catch (Exception exception) {
                ODLog.w("[OneData]", "检测移动网络代际异常: " + exception.getMessage());
            }
        }

        if (networkType == 0 && connectivityManager != null) {
            try {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    networkType = networkInfo.getSubtype();
                    ODLog.d("[OneData]", "从 NetworkInfo 获取网络类型（兜底）");
                }
            } catch (Exception exception) {
                ODLog.w("[OneData]", "从NetworkInfo检测网络代际异常: " + exception.getMessage());
            }
        }

        switch (networkType) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
            case 16:
                return "2G";
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 17:
                return "3G";
            case 13:
            case 18:
            case 19:
                return "4G";
            case 20:
                return "5G";
            default:
                return "null";
        }
    }

    @SuppressLint("MissingPermission")
    private int detectNetStatus() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService("connectivity");
            if (connectivityManager == null) {
                return 0;
            }

            if (Build.VERSION.SDK_INT >= 23) {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null) return 0;
                return isValidatedInternet(connectivityManager.getNetworkCapabilities(network)) ? 1 : 0;
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return (networkInfo != null && networkInfo.isConnected()) ? 1 : 0;
            }
        } catch (Exception exception) {
            ODLog.w("[OneData]", "获取 net_status 异常: " + exception.getMessage());
            return 0;
        }
    }

    /**
     * Only the context passed on the first call is used; later calls return the existing instance
     * and ignore their argument.
     */
    public static ODSystemInformation getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ODSystemInformation.class) {
                if (sInstance == null) {
                    sInstance = new ODSystemInformation(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs once, from the constructor, and only when ACCESS_NETWORK_STATE was granted; if it
     * throws, the constructor logs the error and carries on without an observer.
     */
    private void initNetworkObserver() {
        if (Build.VERSION.SDK_INT >= 24) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 使用 registerDefaultNetworkCallback：只关心"默认网络（系统当前主网络）"的状态
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    synchronized (ODSystemInformation.this) {
                        isNetWorkChanged = true;
                    }
                    ODLog.w("[OneData]", "网络可用，触发检测");
                    // onAvailable 表示默认网络可用：记录当前默认网络
                    boolean wasNull = mDefaultNetwork == null;
                    mDefaultNetwork = network;
                    if (wasNull) {
                        // 默认网络从无到有时通知监听器
                        notifyNetworkAvailable();
                    }
                    super.onAvailable(network);
                }

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities capabilities) {
                    // onCapabilitiesChanged 表示默认网络能力发生变化：仅更新 net_status
                    currentNetStatus = isValidatedInternet(capabilities) ? 1 : 0;
                    // 网络状态变化，清除上次探测结果，下次 getNetStatus() 走系统立即返回值
                    lastProbeResult = -1;
                    super.onCapabilitiesChanged(network, capabilities);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    // onLost 表示默认网络断开：更新 net_status=0
                    currentNetStatus = 0;
                    // The network is cleared only if the lost one is the recorded default, so
                    // losing some other network leaves it in place.
                    if (network.equals(mDefaultNetwork)) {
                        mDefaultNetwork = null;
                    }
                    synchronized (ODSystemInformation.this) {
                        // Uses the string "null" with the change flag cleared, so
                        // getCurrentNetworkType returns "null" without re-detecting until the next
                        // onAvailable.
                        currentNetworkType = "null";
                        isNetWorkChanged = false;
                    }
                    // 网络状态变化，清除上次探测结果，下次 getNetStatus() 走系统立即返回值
                    lastProbeResult = -1;
                    ODLog.w("[OneData]", "网络断开");
                    super.onLost(network);
                }
            });
        } else {
            // Android 7.0 以下无网络可用回调，使用 BroadcastReceiver 兼容
            ODNetworkReceiver odNetworkReceiver = new ODNetworkReceiver(() -> {
                synchronized (ODSystemInformation.this) {
                    isNetWorkChanged = true;
                }
                // On API 23 this detection still requires a validated network; on older versions
                // it only checks isConnected.
                currentNetStatus = detectNetStatus();
                // 网络状态变化时清除上次探测结果，下次 getNetStatus() 走系统立即返回值
                lastProbeResult = -1;
                ODLog.d("[OneData]", "网络变化（BroadcastReceiver）");

                // BroadcastReceiver 兼容：网络从无到有时触发回调
                boolean hasNetwork = currentNetStatus != 0;
                // For example, if the last broadcast had no network and this one gives status 1,
                // restored is true and the listener runs; a second broadcast with status 1 gives
                // false.
                boolean networkRestored = hasNetwork && !mLegacyHasNetwork;
                mLegacyHasNetwork = hasNetwork;
                if (networkRestored) {
                    notifyNetworkAvailable();
                }
            });
            mContext.registerReceiver(odNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * 判断真实网络探测结果是否有效（在有效期内）
     */
    private boolean isProbeFresh() {
        // For example, a probe stored at 10,000 ms is still fresh at 40,000 ms (a gap of 30,000 is
        // within the limit) but stale at 40,001 ms.
        return lastProbeResult >= 0
                && SystemClock.elapsedRealtime() - lastProbeElapsedMs <= PROBE_VALID_DURATION_MS;
    }

    /**
     * 根据系统判定的网络能力，判断是否有可用的互联网(>=Android 6.0 还需判断是否已校验，<Android 6.0只判断是否有互联网能力)
     */
    private boolean isValidatedInternet(NetworkCapabilities capabilities) {
        if (capabilities == null) {
            return false;
        }
        // >=Android 6.0 还需判断是否已校验，<Android 6.0只判断是否有互联网能力
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return true;
    }

    /**
     * 通知网络可用回调
     * Android 7.0+ 在 onAvailable() 触发，Android 7.0 以下在网络从无到有时触发
     */
    private void notifyNetworkAvailable() {
        // Copied to a local so a concurrent setNetworkAvailableListener cannot change it between
        // the null check and run.
        Runnable listener = mNetworkAvailableListener;
        if (listener == null) {
            return;
        }
        try {
            listener.run();
        } catch (Exception e) {
            // Only Exceptions are caught, so a listener failure cannot escape into the
            // connectivity callback; Errors still propagate.
            ODLog.w("[OneData]", "网络可用回调异常: " + e.getMessage());
        }
    }

    // 获取当前网络类型
    public synchronized String getCurrentNetworkType() {
        // Without the permission no observer is running, so any cached value could never be
        // refreshed and detection is skipped altogether.
        if (!mHasNetworkStatePermission) {
            return "null";
        }

        if (currentNetworkType == null) {
            currentNetworkType = detectCurrentNetworkType();
            ODLog.d("[OneData]", "首次检测网络类型: " + currentNetworkType);
        } else if (isNetWorkChanged) {
            currentNetworkType = detectCurrentNetworkType();
            isNetWorkChanged = false;
            ODLog.d("[OneData]", "网络变化，重新检测: " + currentNetworkType);
        }

        return currentNetworkType;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    // 获取当前网络状态，返回值：0=无网络；有效期内有探测结果时返回探测结果(1=有互联网, 0=无互联网)；否则返回 2
    public int getNetStatus() {
        if (!mHasNetworkStatePermission) {
            // 缺少权限：只能依赖外部写入的探测结果
            int probe = lastProbeResult;
            // Without the permission the system is never asked, so this path cannot report a
            // system-based 0: it returns a fresh probe value, or 2 otherwise.
            return probe >= 0 && isProbeFresh() ? probe : 2;
        }
        // 懒检测：首次访问时主动检测
        if (currentNetStatus < 0) {
            // Double-checked, so concurrent first callers run detection only once; later updates
            // come from the observers.
            synchronized (this) {
                if (currentNetStatus < 0) {
                    currentNetStatus = detectNetStatus();
                }
            }
        }
        // net_status=0：无网络，天然无互联网，直接返回 0
        if (currentNetStatus == 0) {
            return 0;
        }
        // net_status=1：有有效探测结果时返回探测结果，否则返回 2
        int probe = lastProbeResult;
        // For example, with status 1 and a probe of 0 stored 5 s ago this returns 0; once 30 s
        // have passed it returns 2 until another probe is stored.
        return probe >= 0 && isProbeFresh() ? probe : 2;
    }

    /**
     * 写入真实网络探测结果
     * @param hasInternet true=有互联网, false=无互联网
     */
    public void markNetworkProbeResult(boolean hasInternet) {
        // The result counts only while status is not 0 and for 30 s from this moment, and any
        // network change discards it.
        lastProbeResult = hasInternet ? 1 : 0;
        lastProbeElapsedMs = SystemClock.elapsedRealtime();
    }

    /**
     * 设置网络可用回调监听器（全局单一订阅）
     */
    public void setNetworkAvailableListener(Runnable listener) {
        // Replaces any previous listener, and null turns notifications off; the listener runs on
        // whatever thread delivers the network callback or broadcast.
        mNetworkAvailableListener = listener;
    }

}
