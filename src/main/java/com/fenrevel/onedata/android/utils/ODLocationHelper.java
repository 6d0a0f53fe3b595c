/*
 * Finds a device location and keeps it in static fields shared across all callers; the public
 * entry point and both callbacks lock on the class. getLocation first returns any stored fix. If
 * there is none, it checks permission, reads the last known GPS fix, then the network fix, then
 * the system's best other provider. If all of those are empty, it starts one network update
 * request. That request is cleared either by its first fix or by a 10-second timeout, and both
 * paths clear the flag and unregister through removeLocationUpdates. A fix that arrives later is
 * only returned by a later call.
 */
package com.fenrevel.onedata.android.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.List;

public class ODLocationHelper {
    /**
     * Created on the first network request, bound to the looper of the thread making that request.
     * It carries only the timeout runnable.
     */
    private static Handler locationHandler = null;
    /**
     * Milliseconds a network request may stay open before the timeout unregisters it.
     */
    private static final long LOCATION_REQUEST_TIMEOUT = 10000; // 10秒超时
    /**
     * The listener currently registered with locationManager, or null. removeLocationUpdates uses
     * it to unregister.
     */
    private static LocationListener activeListener = null; // 持有当前活跃的监听器引用
    /**
     * Cached result. Once it is non-null, every later getLocation call returns it at once without
     * asking any provider again.
     */
    private static Location location;
    private static LocationManager locationManager;

    // 防止短时间内多次请求定位
    private static boolean isRequestingLocation = false;

    /**
     * 获取位置信息（按优先级：缓存 → 最佳提供者缓存 → 主动请求网络更新）
     */
    @SuppressLint("MissingPermission") // 显式声明已处理权限检查
    public synchronized static Location getLocation(Context context) {
        // 1. 优先返回已成功获取的缓存（同步场景）
        if (location != null) {
            ODLog.d("[OneData]", "返回已缓存的位置");
            return location;
        }

        // 2. 检查定位权限
        if (!hasLocationPermission(context)) {
            // Here the cache check above has failed, so this returns null.
            return location;
        }

        try {
            // 3. 初始化定位管理器
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                ODLog.w("[OneData]", "LocationManager 为 null");
                return location;
            }

            // 4. 检查位置服务是否开启
            List<String> providers = locationManager.getProviders(true);
            if (providers.isEmpty()) {
                ODLog.d("[OneData]", "未开启定位服务，到设置里面开启");
                return location;
            }

            // 5. 优先尝试获取 GPS 缓存位置（最准确）
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                // The lookup result is written straight to the static cache, so a hit here is also
                // kept for later calls.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    ODLog.d("[OneData]", "从 GPS 提供者获取到缓存位置："
                            + location.getLatitude() + ", " + location.getLongitude());
                    return location;
                }
            }

            // 6. 其次尝试获取 NETWORK 缓存位置（次准确）
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    ODLog.d("[OneData]", "从 NETWORK 提供者获取到缓存位置："
                            + location.getLatitude() + ", " + location.getLongitude());
                    return location;
                }
            }

            // 7. 尝试通过最佳提供者获取缓存（兼容其他未明确的提供者）
            location = getLocationByBestProvider(context);
            if (location != null) {
                return location;
            }

            // 8. 所有缓存都无可用位置，主动请求网络位置更新
            if (!isRequestingLocation) {
                ODLog.d("[OneData]", "所有提供者都没有缓存位置，主动请求网络位置更新");
                getPositionByNetwork(context);
            } else {
                ODLog.d("[OneData]", "已有正在进行的位置请求，跳过");
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "获取位置信息失败：" + e.getMessage());
        }

        // When an update request was just started, this is still null; the fix arrives later
        // through the listener.
        return location;
    }

    /**
     * 通过系统最佳提供者获取缓存位置（兼容其他隐藏提供者）
     */
    @SuppressLint("MissingPermission")
    private static Location getLocationByBestProvider(Context context) {
        if (!hasLocationPermission(context)) {
            return null;
        }

        try {
            if (locationManager == null) {
                return null;
            }

            // 配置最佳位置查询条件
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(false);
            criteria.setBearingRequired(false);
            criteria.setAltitudeRequired(false);

            // 获取系统判定的最佳提供者
            String bestProvider = locationManager.getBestProvider(criteria, true);
            if (bestProvider == null) {
                ODLog.d("[OneData]", "系统未找到最佳位置提供者");
                return null;
            }

            // 跳过已经尝试过的 GPS 和 NETWORK（避免重复）
            if (bestProvider.equals(LocationManager.GPS_PROVIDER)
                    || bestProvider.equals(LocationManager.NETWORK_PROVIDER)) {
                ODLog.d("[OneData]", "最佳提供者是 " + bestProvider + "（已尝试过，跳过）");
                return null;
            }

            // 获取最佳提供者的缓存位置
            Location bestLocation = locationManager.getLastKnownLocation(bestProvider);
            if (bestLocation != null) {
                ODLog.d("[OneData]", "从最佳提供者 " + bestProvider + " 获取到位置："
                        + bestLocation.getLatitude() + ", " + bestLocation.getLongitude());
            }
            return bestLocation;
        } catch (Exception e) {
            ODLog.w("[OneData]", "通过最佳提供者获取位置失败：" + e.getMessage());
        }
        return null;
    }

    /**
     * 主动请求网络定位更新（无缓存时）
     */
    @SuppressLint("MissingPermission")
    private static void getPositionByNetwork(Context context) {
        if (!hasLocationPermission(context)) {
            return;
        }

        // 标记正在请求，防止重复调用
        if (isRequestingLocation) {
            ODLog.d("[OneData]", "已有正在进行的位置请求，跳过");
            return;
        }

        try {
            // getLocation sets locationManager before calling this; null means this method was
            // called out of that order.
            if (locationManager == null) {
                return;
            }

            // 检查 NETWORK 提供者是否可用
            List<String> providers = locationManager.getProviders(true);
            // Only the network provider is used for active requests; without it, nothing is
            // registered and the flag stays false.
            if (!providers.contains(LocationManager.NETWORK_PROVIDER)) {
                ODLog.d("[OneData]", "NETWORK 提供者不可用，无法主动请求位置");
                return;
            }

            // 标记开始请求
            isRequestingLocation = true;
            ODLog.d("[OneData]", "主动请求网络位置更新");

            // 移除可能存在的旧监听器
            removeLocationUpdates();

            // 初始化 Handler
            if (locationHandler == null) {
                locationHandler = new Handler(Looper.myLooper());
            }

            // 创建位置监听器
            activeListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location newLocation) {
                    // Locks on the class so the cache and flag are not changed while getLocation
                    // is running.
                    synchronized (ODLocationHelper.class) {
                        if (newLocation != null) {
                            location = newLocation; // 更新缓存位置
                            ODLog.d("[OneData]", "实时获取到位置："
                                    + newLocation.getLatitude() + ", " + newLocation.getLongitude());

                            // 重置请求状态并移除监听
                            isRequestingLocation = false;
                            removeLocationUpdates();
                        }
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

            // 主动请求网络位置更新
            // 参数：提供者、最小时间间隔(毫秒)、最小距离间隔(米)、监听器
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    5000, // 5秒更新一次
                    10,   // 移动10米更新一次
                    activeListener
            );

            // 设置超时机制（避免无限等待）
            locationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (ODLocationHelper.class) {
                        // 超时后停止请求
                        isRequestingLocation = false;
                        removeLocationUpdates();
                        if (location == null) {
                            ODLog.w("[OneData]", "位置请求超时（10秒），未能获取到位置");
                        }
                    }
                }
            }, LOCATION_REQUEST_TIMEOUT);

        } catch (Exception e) {
            ODLog.w("[OneData]", "从网络获取位置失败：" + e.getMessage());
            // On failure the flag is cleared and any partly registered listener or timeout is
            // removed, so a later call can try again.
            isRequestingLocation = false; // 异常时重置状态
            removeLocationUpdates();
        }
    }

    /**
     * 检查是否有定位权限
     */
    private static boolean hasLocationPermission(Context context) {
        // Either fine or coarse permission is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 移除位置更新监听（必须在定位完成或超时后调用，避免资源泄漏）
     */
    @SuppressLint("MissingPermission")
    private static void removeLocationUpdates() {
        try {
            if (locationManager != null && activeListener != null) {
                // Clears the reference after unregistering, so a second call does nothing for the
                // listener.
                locationManager.removeUpdates(activeListener);
                ODLog.d("[OneData]", "已移除位置监听器");
                activeListener = null; // 清空监听器引用
            }
            if (locationHandler != null) {
                locationHandler.removeCallbacksAndMessages(null); // 清除所有延迟任务
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "移除位置监听器失败：" + e.getMessage());
        }
    }
}
