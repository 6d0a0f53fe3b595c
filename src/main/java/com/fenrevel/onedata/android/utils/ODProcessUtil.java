/*
 * Finds the name of the running process and keeps it in a static cache. It tries three sources in
 * order: Application.getProcessName on API 28 and up, then a reflective call to
 * ActivityThread.currentProcessName, then a search of ActivityManager's running process list for
 * this pid. It also reports this process's importance. On API 35 and up it reads the latest
 * historical start record by reflection into a StartInfo of two ints, which isUiStart compares
 * with ApplicationStartInfo constants resolved by name at run time.
 */
package com.fenrevel.onedata.android.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ODProcessUtil {
    /**
     * Snapshot of running processes, fetched only while it is null, so the first successful list
     * is reused by every later lookup in this class.
     */
    public static List<RunningAppProcessInfo> runningAppList = null;
    /**
     * Empty string means unresolved; because each fallback overwrites it, a call that finds
     * nothing leaves it empty and the next call retries every source.
     */
    private static String currentProcessName = "";

    // 与 Activity 启动方式相关的启动原因名称，定义在 ApplicationStartInfo 的静态常量中
    private static final String[] UI_START_REASON_NAMES = {
            "START_REASON_LAUNCHER",
            "START_REASON_LAUNCHER_RECENTS",
            "START_REASON_START_ACTIVITY",
            "START_REASON_RESUMED_ACTIVITY"
    };

    // ApplicationStartInfo 中表示启动组件为 Activity 的常量名
    private static final String UI_START_COMPONENT_NAME = "START_COMPONENT_ACTIVITY";

    // Android 15 起支持 getHistoricalProcessStartReasons API
    private static final int START_INFO_MIN_API = 35;

    /**
     * Stops at the first source that gives a non-empty name; the context is used only by the last
     * source, and the result is empty when all three fail.
     */
    public static String getCurrentProcessName(Context paramContext) {
        if (!TextUtils.isEmpty(currentProcessName))
            return currentProcessName;

        currentProcessName = getCurrentProcessNameByApplication();
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }

        currentProcessName = getCurrentProcessNameByActivityThread();
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }

        currentProcessName = getCurrentProcessNameByActivityManager(paramContext);
        return currentProcessName;
    }

    private static String getCurrentProcessNameByActivityManager(Context paramContext) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) paramContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return "";
        }

        if (runningAppList == null) {
            runningAppList = mActivityManager.getRunningAppProcesses();
        }

        // getRunningAppProcesses may return null, which is handled like a missing service.
        if (runningAppList == null) {
            return "";
        }

        for (RunningAppProcessInfo appProcess : runningAppList) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    private static String getCurrentProcessNameByActivityThread() {
        String processName = "";

        try {
            @SuppressLint("PrivateApi")
            Class<?> mActivityThreadClass = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            @SuppressLint("DiscouragedPrivateApi")
            Method mGetProcessName = mActivityThreadClass.getDeclaredMethod("currentProcessName");
            // setAccessible lets the call reach the method regardless of its declared access;
            // invoke(null) works because the method is static.
            mGetProcessName.setAccessible(true);

            Object obj = mGetProcessName.invoke(null);
            if (obj instanceof String) {
                processName = (String) obj;
            }
        } catch (Throwable e) {
            // Catching Throwable turns any reflection failure, linkage errors included, into a
            // logged warning and an empty name.
            ODLog.w("[OneData]", "getCurrentProcessName 反射失败: " + e.getMessage());
        }
        return processName;
    }

    private static String getCurrentProcessNameByApplication() {
        // Application.getProcessName exists only from API 28 (P); older versions fall through to
        // the next source with an empty string.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return "";
    }

    public static int getImportance() {
        // getMyMemoryState fills this fresh object for the calling process, so importance holds
        // one of the RunningAppProcessInfo.IMPORTANCE_* values.
        RunningAppProcessInfo myProcess = new RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);

        return myProcess.importance;
    }

    /**
     * 读取最近一次进程启动信息。
     * 仅在 Android 15+ 且能读取到历史记录时返回非空对象。
     */
    public static StartInfo getStartInfo(Context context) {
        if (!isStartInfoSupported()) {
            return null;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The method is looked up by name at run time and asked for at most one record, which
            // is then read at index 0.
            @SuppressWarnings("unchecked")
            List<Object> historicalStartInfo = (List<Object>) ActivityManager.class
                    .getMethod("getHistoricalProcessStartReasons", int.class)
                    .invoke(activityManager, 1);
            if (historicalStartInfo == null || historicalStartInfo.isEmpty()) {
                return null;
            }

            Object startInfo = historicalStartInfo.get(0);
            // Both getters return int and are unboxed by the casts; a missing getter or a null
            // from invoke throws, is caught below, and yields null.
            int reason = (int) startInfo.getClass().getMethod("getReason").invoke(startInfo);
            int component = (int) startInfo.getClass().getMethod("getStartComponent").invoke(startInfo);
            return new StartInfo(reason, component);
        } catch (Exception e) {
            ODLog.d("[OneData]", "读取进程启动信息失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 当前 OS 是否支持读取结构化的启动原因（Android 15+）。
     */
    public static boolean isStartInfoSupported() {
        return Build.VERSION.SDK_INT >= START_INFO_MIN_API;
    }

    /**
     * 进程启动信息：提供启动原因与启动组件。
     */
    public static class StartInfo {
        /** 启动原因常量值，参见 ApplicationStartInfo#START_REASON_* */
        public final int reason;

        /** 启动组件常量值，参见 ApplicationStartInfo#START_COMPONENT_* */
        public final int component;

        private StartInfo(int reason, int component) {
            this.reason = reason;
            this.component = component;
        }

        /**
         * 判断本次启动是否由界面（Activity）触发
         */
        public boolean isUiStart() {
            // The component is compared first, then each of the four reason names; if the class
            // cannot be loaded the exception is logged and false is returned.
            try {
                Class<?> clazz = Class.forName("android.app.ApplicationStartInfo");

                // 启动组件匹配：START_COMPONENT_ACTIVITY
                int uiComponentValue = readStartInfoConstant(clazz, UI_START_COMPONENT_NAME);
                if (component == uiComponentValue) {
                    return true;
                }

                // 启动原因匹配：START_REASON_LAUNCHER / LAUNCHER_RECENTS / START_ACTIVITY / RESUMED_ACTIVITY
                for (String reasonName : UI_START_REASON_NAMES) {
                    // Each name is looked up separately, so a constant absent on the device gives
                    // -1 for that name only while the other names are still compared.
                    int constantValue = readStartInfoConstant(clazz, reasonName);
                    if (reason == constantValue) {
                        return true;
                    }
                }
            } catch (Exception e) {
                ODLog.d("[OneData]", "读取启动信息常量失败: " + e.getMessage());
            }
            return false;
        }
    }

    /**
     * 反射读取 ApplicationStartInfo 中的常量值。
     * 若读取失败，返回 -1。
     */
    private static int readStartInfoConstant(Class<?> clazz, String constantName) {
        try {
            Field field = clazz.getField(constantName);
            // getInt(null) reads a static field; getField sees only public fields, and any
            // failure, missing field or non-int type, falls to -1.
            return field.getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }
}
