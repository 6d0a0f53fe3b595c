/*
 * Static helpers for the data SDK. They format JSON values for sending, turning every Date into a
 * "yyyy-MM-dd HH:mm:ss.SSS" string at any depth, and round numbers. They detect the HarmonyOS
 * brand and version through reflection or a shell command, and compare process names to find the
 * main process. They also show toasts on the main thread and build random lowercase hex strings.
 * The version lookup tries getProp before exec. The process check calls getCurrentProcessName and
 * getMainProcessName. The methods keep no shared state.
 */
package com.fenrevel.onedata.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.data.DataDescription;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ODExtraTool {
    /**
     * 获取鸿蒙系统版本
     */
    public static String getHarmonyOSVersion() {
        // Stays null on any other OS. Otherwise it holds the system property, or, if that comes
        // back empty, the shell output for the same property, which is null if the command fails.
        String version = null;
        if (isHarmonyOS()) {
            version = getProp("hw_sc.build.platform.version", "");
            if (TextUtils.isEmpty(version)) {
                version = exec(COMMAND_HARMONY_OS_VERSION);
            }
        }
        return version;
    }
    /**
     * Shell fallback for getHarmonyOSVersion; it reads the same property that getProp tried first.
     */
    public static final String COMMAND_HARMONY_OS_VERSION = "getprop hw_sc.build.platform.version";

    /**
     * 判断是否是鸿蒙系统
     */
    public static boolean isHarmonyOS() {
        // Uses reflection because the brand class exists only on some builds. If the class or
        // method is missing, the Throwable is caught and the result is false.
        try {
            @SuppressLint("PrivateApi")
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand")
                    .invoke(buildExClass);
            // The match ignores case, so "Harmony" and "HARMONY" both count.
            return osBrand != null && "harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            ODLog.i("HasHarmonyOS", e.getMessage());
            return false;
        }
    }

    /**
     * 获取操作系统名称（Android 或 HarmonyOS）
     */
    public static String osName(Context context) {
        // The context argument is not used; the answer comes only from isHarmonyOS.
        return isHarmonyOS() ? "HarmonyOS" : "Android";
    }

    /**
     * 判断是否为 null 占位
     */
    public static boolean isNullPlaceholder(Object v) {
        // Treats Java null, JSONObject.NULL, "" and the literal string "null" as absent. Any other
        // type, including the number 0, counts as present.
        if (v == null || v == JSONObject.NULL) return true;
        if (v instanceof String) {
            String s = (String) v;
            return TextUtils.isEmpty(s) || "null".equals(s);
        }
        return false;
    }

    /**
     * 浮点数四舍五入（保留一位小数）
     */
    public static double formatNumber(double n) {
        // Rounds to one decimal place. For example, 2.46 becomes 24.6, which rounds to 25, giving
        // 2.5.
        return Math.round(n * 10) / 10.0;
    }

    /**
     * 字符串为空时返回默认值
     */
    public static String nonEmpty(String s, String fallback) {
        return TextUtils.isEmpty(s) ? fallback : s;
    }

    // ============ JSON 格式化（将 Date 转为字符串）============
    public static JSONObject formatJSONObject(JSONObject json, TimeZone tz) {
        // Null or empty input is returned unchanged, as the same reference.
        if (json == null || json.length() == 0) return json;

        // A first pass looks for any Date or nested container. If there is none, the original
        // object is returned without copying. A nested object alone forces a copy even when it
        // holds no Date.
        boolean needCopy = false;
        Iterator<String> checkIt = json.keys();
        while (checkIt.hasNext()) {
            Object v = json.opt(checkIt.next());
            if (v instanceof Date || v instanceof JSONArray || v instanceof JSONObject) {
                needCopy = true;
                break;
            }
        }
        if (!needCopy) return json;

        JSONObject copy = new JSONObject();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                Object v = json.get(key);
                if (v instanceof Date) {
                    copy.put(key, formatDateToString((Date) v, tz));
                } else if (v instanceof JSONArray) {
                    copy.put(key, formatJSONArray((JSONArray) v, tz));
                } else if (v instanceof JSONObject) {
                    copy.put(key, formatJSONObject((JSONObject) v, tz));
                } else {
                    copy.put(key, v);
                }
            } catch (JSONException e) {
                ODLog.w("[OneData]", "formatJSONObject 异常: " + e.getMessage());
            }
        }
        return copy;
    }

    /**
     * Always returns a new array and needs a non-null input. Entries for which opt gives null are
     * dropped, so later elements shift to lower indices.
     */
    public static JSONArray formatJSONArray(JSONArray array, TimeZone tz) {
        JSONArray copy = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            Object v = array.opt(i);
            if (v == null) continue;

            if (v instanceof Date) {
                copy.put(formatDateToString((Date) v, tz));
            } else if (v instanceof JSONArray) {
                copy.put(formatJSONArray((JSONArray) v, tz));
            } else if (v instanceof JSONObject) {
                copy.put(formatJSONObject((JSONObject) v, tz));
            } else {
                copy.put(v);
            }
        }
        return copy;
    }

    private static String formatDateToString(Date date, TimeZone tz) {
        // A new formatter on each call, so no formatter instance is shared between threads. If tz
        // is null, the device default time zone is used.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        if (tz != null) sdf.setTimeZone(tz);
        return sdf.format(date);
    }

    // ============ 数字转换 ============
    public static float formatNumberWithSpace(float value, int decimals) {
        // Builds 10^decimals by repeated multiplication; zero or negative decimals leave it at 1.
        // For example, 3.14159f with 2 gives 314.159, which rounds to 314, then divided by 100
        // gives 3.14.
        int multiplier = 1;
        for (int i = 0; i < decimals; i++) {
            multiplier *= 10;
        }
        float factor = multiplier;
        return Math.round(value * factor) / factor;
    }

    // ============ 日期格式化 ============
    public static String convertTimestampToDateTimeUTC(long timestamp) {
        // Same pattern as formatDateToString but fixed to UTC. For example, 0 gives "1970-01-01
        // 00:00:00.000".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(timestamp));
    }

    // ============ Toast 提示 ============
    public static void showToastWithMessage(final String message) {
        if (TextUtils.isEmpty(message)) return;
        // The context is read when the runnable runs, not when it is posted. If the SDK has no
        // context yet, no toast is shown.
        Runnable runnable = () -> {
            Context context = ODConfigPrivate.getInstance().getContext();
            if (context != null) {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        };
        // Toasts must be shown on the main looper. From any other thread, the work is posted there
        // instead of run inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    // ============ 进程相关 ============
    public static String getMainProcessName(Context context) {
        if (context == null) {
            return "";
        }
        // 优先检查自定义的配置
        try {
            String pkg = context.getPackageName();
            // A string resource named ODDefaultMainProcessName in the app's own package overrides
            // the manifest process name when it is present and non-empty.
            int id = context.getResources().getIdentifier("ODDefaultMainProcessName", "string", pkg);
            if (id != 0) {
                String processName = context.getResources().getString(id);
                if (!TextUtils.isEmpty(processName)) {
                    return processName;
                }
            }
        } catch (Exception ignored) {
        }

        try {
            // Falls back to the application's declared process name, or "" if reading it throws.
            return context.getApplicationInfo().processName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCurrentProcessName(Context context) {
        try {
            return ODProcessUtil.getCurrentProcessName(context);
        } catch (Exception e) {
            ODLog.w("[OneData]", "getCurrentProcessName 异常: " + e.getMessage());
            return "";
        }
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            // With no context, the caller is treated as the main process.
            return true;
        }
        String currentProcessName = ODExtraTool.getCurrentProcessName(context.getApplicationContext());
        String mainProcessName = ODExtraTool.getMainProcessName(context);

        // An unknown current process name counts as not main, so main-only work is skipped.
        if (TextUtils.isEmpty(currentProcessName)) {
            return false;
        }
        return mainProcessName.equals(currentProcessName);
    }

    // ============ Shell 命令执行 ============
    public static String exec(String command) {
        Process process = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;

        try {
            // Reads only standard output. All lines are joined with no separators, so multi-line
            // output runs together.
            process = Runtime.getRuntime().exec(command);
            inputStreamReader = new InputStreamReader(process.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String str = bufferedReader.readLine();
                if (str == null)
                    break;
                stringBuilder.append(str);
            }
            // The finally block still closes the readers and destroys the process before this
            // value is returned.
            return stringBuilder.toString();
        } catch (Throwable e) {
            ODLog.i("ODExec", e.getMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable e) {
                    ODLog.i("ODExec", e.getMessage());
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    ODLog.i("ODExec", e.getMessage());
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        // Reached only when a Throwable was caught, so null means failure, while "" means the
        // command printed nothing.
        return null;
    }

    // ============ 系统属性 ============
    private static String getProp(String property, String defaultVal) {
        try {
            @SuppressLint("PrivateApi")
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // Reflectively calls the hidden SystemProperties.get(String). An empty value and any
            // reflection failure both return defaultVal.
            Method getMethod  = clazz.getDeclaredMethod("get", new Class<?>[] { String.class });
            String val = (String) getMethod.invoke(clazz,  new Object[] { property });
            if (TextUtils.isEmpty(val)) {
                return defaultVal;
            } else {
                return val;
            }
        } catch (Throwable e) {
            ODLog.i("TA.SystemProperties", e.getMessage());
            return defaultVal;
        }
    }

    public static JSONArray toJSONArray(ArrayList<DataDescription> dataDescriptions) {
        JSONArray array = new JSONArray();
        // Keeps list order, one properties object per description.
        for (DataDescription data : dataDescriptions) {
            array.put(data.getProperties());
        }
        return array;
    }

    public static String getRandomHEXValue(int count) {
        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0; i < count; i++) {
            char r = 0;
            // Each character is a digit or a letter with equal chance: case 0 gives '0' to '9' and
            // case 1 gives 'a' to 'f'. A count of zero or less gives "".
            int caseVal = (int) (Math.random() * 2);
            switch (caseVal) {
                case 0:
                    r = (char) ((Math.random() * 10) + 48);
                    break;
                case 1:
                    r = (char) ((Math.random() * 6) + 97);
                    break;
            }
            stringBuffer.append(r);
        }

        return stringBuffer.toString();
    }
}
