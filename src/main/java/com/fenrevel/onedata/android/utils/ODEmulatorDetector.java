/*
 * Judges whether the app runs on an emulator by chaining independent heuristics and returning true
 * at the first one that fires. isEmulator takes the application Context from ODConfigPrivate. With
 * a Context it runs the full chain in isEmulatorWithContext; without one, or if getting it throws,
 * it runs a shorter chain of checks that need no Context parameter. System properties are read
 * reflectively through getProp. Each check either catches its own exceptions and reports false, or
 * relies on getProp, which returns null on failure. A missing system service or Bluetooth adapter
 * is itself counted as an emulator sign.
 */
package com.fenrevel.onedata.android.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class ODEmulatorDetector {

    /**
     * Paths probed by checkHasEmulatorFiles; the existence of any single one is enough.
     */
    private static final String[] KNOWN_EMULATOR_FILES = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props",
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd"
    };

    /**
     * Matched as plain substrings against eight lowercased Build fields, so short entries such as
     * "sdk", "andy" or "nox" also match any value that merely contains them.
     */
    private static final String[] EMULATOR_KEYWORDS = {
            "google_sdk", "emulator", "sdk_gphone", "sdk_google", "sdk", "vbox86",
            "generic", "genymotion", "andy", "nox", "mumu"
    };

    private static boolean checkBuildInfo() {
        try {
            // An exception here, such as a null field, is caught below and the method reports
            // false.
            String brand = Build.BRAND.toLowerCase();
            String device = Build.DEVICE.toLowerCase();
            String model = Build.MODEL.toLowerCase();
            String product = Build.PRODUCT.toLowerCase();
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            String hardware = Build.HARDWARE.toLowerCase();
            String fingerprint = Build.FINGERPRINT.toLowerCase();
            String board = Build.BOARD.toLowerCase();

            for (String keyword : EMULATOR_KEYWORDS) {
                if (brand.contains(keyword) || device.contains(keyword) ||
                        model.contains(keyword) || product.contains(keyword) ||
                        manufacturer.contains(keyword) || hardware.contains(keyword) ||
                        fingerprint.contains(keyword) || board.contains(keyword)) {
                    return true;
                }
            }

            // Field-specific rules; a fingerprint starting with "unknown" or a board containing
            // "unknown" is flagged here even when no keyword matched.
            if ((brand.startsWith("generic") && device.startsWith("generic")) ||
                    fingerprint.startsWith("generic") ||
                    fingerprint.startsWith("unknown") ||
                    "google_sdk".equals(product) ||
                    board.contains("unknown") ||
                    board.contains("generic")) {
                return true;
            }

        } catch (Exception e) {
            ODLog.w("[OneData]","检查Build信息失败: " + e.getMessage());
        }
        return false;
    }

    private static boolean checkIsX86Cpu() {
        // Any ABI containing "x86", including x86_64, counts; a null or empty value, e.g. from a
        // failed property lookup, gives false.
        String cpuAbi = getProp("ro.product.cpu.abi");
        if (TextUtils.isEmpty(cpuAbi)) return false;
        return cpuAbi.contains("x86");
    }

    private static boolean checkHasEmulatorFiles() {
        try {
            for (String path : KNOWN_EMULATOR_FILES) {
                if (new File(path).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]","检查模拟器文件失败: " + e.getMessage());
        }
        return false;
    }

    private static boolean checkNotHasBluetooth() {
        try {
            // The Context comes from the shared config, not a parameter, so when none is
            // configured this check reports false; this includes every call from isEmulatorSimple
            // after isEmulator found no Context.
            Context context = ODConfigPrivate.getInstance().getContext();

            if (context == null) return false;

            // From API 31 reading the adapter name needs BLUETOOTH_CONNECT, and below that
            // BLUETOOTH; without the matching permission the check reports false rather than risk
            // a SecurityException.
            if (Build.VERSION.SDK_INT >= 31) {
                int hasConnectPermission = ContextCompat.checkSelfPermission(
                        context,
                        android.Manifest.permission.BLUETOOTH_CONNECT
                );

                if (hasConnectPermission != PackageManager.PERMISSION_GRANTED) {
                    ODLog.d("[OneData]","  - 缺少 BLUETOOTH_CONNECT 权限，跳过蓝牙检测");
                    return false;
                }

            } else {
                int hasBluetoothPermission = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH
                );

                if (hasBluetoothPermission != PackageManager.PERMISSION_GRANTED) {
                    ODLog.d("[OneData]","  - 缺少 BLUETOOTH 权限，跳过蓝牙检测");
                    return false;
                }
            }

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // No default adapter means no Bluetooth hardware, which counts as an emulator sign, as
            // does an adapter with an empty name.
            if (adapter == null) return true;

            String bluetoothName = adapter.getName();
            boolean noBluetooth = TextUtils.isEmpty(bluetoothName);

            if (noBluetooth) {
                ODLog.d("[OneData]","  - 蓝牙名称为空");
            } else {
                ODLog.d("[OneData]","  - 蓝牙名称: " + bluetoothName);
            }

            return noBluetooth;

        } catch (SecurityException e) {
            ODLog.d("[OneData]","  - 蓝牙权限被拒绝，跳过检测: " + e.getMessage());
            return false;
        } catch (Exception e) {
            ODLog.d("[OneData]","  - 蓝牙检测异常: " + e.getMessage());
            return false;
        }
    }

    private static boolean checkRunViaQEMU() {
        String qemu = getProp("ro.kernel.qemu");
        String qemud = getProp("ro.kernel.android.qemud");
        String qemugl = getProp("ro.kernel.qemu.gles");

        // Only the exact value "1" counts; an empty value, or null from a failed lookup, does not.
        boolean detected = "1".equals(qemu) || "1".equals(qemud) || "1".equals(qemugl);

        if (detected) {
            ODLog.w("[OneData]","  ⚠️ 检测到 QEMU 特征（值为 '1'）");
        } else {
            ODLog.d("[OneData]","  ✓ 未检测到 QEMU 特征");
        }

        return detected;
    }

    private static boolean checkRunningProcesses(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return false;

            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) return false;

            // A match is any process name that contains one of the listed substrings after
            // lowercasing; a null name throws, is caught below and gives false.
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                String processName = process.processName.toLowerCase();
                if (processName.contains("qemu") ||
                        processName.contains("genymotion") ||
                        processName.contains("nox") ||
                        processName.contains("bluestacks") ||
                        processName.contains("mumu") ||
                        processName.contains("ttvm") ||
                        processName.contains("tiantian") ||
                        processName.contains("vbox")) {
                    ODLog.d("[OneData]","  - 检测到模拟器进程: " + process.processName);
                    return true;
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]","检查运行进程失败: " + e.getMessage());
        }
        return false;
    }

    private static boolean checkTelephonyInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service is treated as an emulator sign.
            if (tm == null) {
                ODLog.d("[OneData]","  - TelephonyManager 为空");
                return true;
            }

            // The inner try lets a failure to read the operator name pass silently; either way the
            // method then reports false.
            try {
                String operatorName = tm.getNetworkOperatorName();
                if (operatorName != null && operatorName.equalsIgnoreCase("android")) {
                    ODLog.d("[OneData]","  - 运营商名称为Android");
                    return true;
                }
            } catch (Exception e) {
                // ignored: operator name unavailable
            }
        } catch (Exception e) {
            ODLog.w("[OneData]","检查电话信息失败: " + e.getMessage());
        }
        return false;
    }

    private static boolean checkSensors(Context context) {
        try {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sm == null) {
                ODLog.d("[OneData]","  - SensorManager 为空");
                return true;
            }

            // The total count is only logged; the decision rests on the five core sensor types
            // below.
            int sensorCount = sm.getSensorList(Sensor.TYPE_ALL).size();
            ODLog.d("[OneData]","  - 传感器数量: " + sensorCount);

            boolean hasAccelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
            boolean hasMagnetometer = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
            boolean hasGyroscope = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
            boolean hasLight = sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
            boolean hasProximity = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null;

            int coreSensorCount = 0;
            if (hasAccelerometer) coreSensorCount++;
            if (hasMagnetometer) coreSensorCount++;
            if (hasGyroscope) coreSensorCount++;
            if (hasLight) coreSensorCount++;
            if (hasProximity) coreSensorCount++;

            // Fewer than two of the five core sensors flags an emulator; e.g. only an
            // accelerometer gives 1 and returns true, while an accelerometer plus a light sensor
            // gives 2 and passes.
            if (coreSensorCount < 2) {
                ODLog.d("[OneData]","  - 关键传感器严重不足: " + coreSensorCount + "/5");
                if (!hasAccelerometer) ODLog.d("[OneData]","    ✗ 缺少加速度计");
                if (!hasMagnetometer) ODLog.d("[OneData]","    ✗ 缺少磁力计");
                if (!hasGyroscope) ODLog.d("[OneData]","    ✗ 缺少陀螺仪");
                if (!hasLight) ODLog.d("[OneData]","    ✗ 缺少光传感器");
                if (!hasProximity) ODLog.d("[OneData]","    ✗ 缺少距离传感器");
                return true;
            }

        } catch (Exception e) {
            ODLog.w("[OneData]","检查传感器失败: " + e.getMessage());
        }
        return false;
    }

    /**
     * Calls the static SystemProperties.get(String) through reflection; the Class passed as
     * receiver is ignored for a static method. Any failure, such as the class or method being
     * unavailable, yields null, which callers treat as no signal.
     */
    private static String getProp(String key) {
        try {
            final Class<?> clz = Class.forName("android.os.SystemProperties");
            final Method method = clz.getMethod("get", String.class);
            return (String) method.invoke(clz, key);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isEmulator() {
        try {
            Context context = ODConfigPrivate.getInstance().getContext();

            if (context == null) {
                ODLog.w("[OneData]","Context为空，使用简化检测");
                return isEmulatorSimple();
            }

            return isEmulatorWithContext(context);

        } catch (Exception e) {
            ODLog.w("[OneData]","模拟器检测异常: " + e.getMessage());
        }
        return isEmulatorSimple();
    }

    /**
     * Runs without a Context parameter: CPU ABI, QEMU properties, Bluetooth, then emulator files,
     * stopping at the first positive check.
     */
    private static boolean isEmulatorSimple() {
        if (checkIsX86Cpu()) {
            return true;
        }

        if (checkRunViaQEMU()) {
            return true;
        }

        if (checkNotHasBluetooth()) {
            return true;
        }

        if (checkHasEmulatorFiles()) {
            return true;
        }

        return false;
    }

    /**
     * Checks run in a fixed order and the first positive one decides and logs which check fired;
     * returning false means every check reported false.
     */
    private static boolean isEmulatorWithContext(Context context) {
        if (checkBuildInfo()) {
            ODLog.i("[OneData]","✓ 检测到模拟器Build信息 → 确认为模拟器");
            return true;
        }

        if (checkIsX86Cpu()) {
            ODLog.i("[OneData]","✓ 检测到x86架构 → 确认为模拟器");
            return true;
        }

        if (checkRunViaQEMU()) {
            ODLog.i("[OneData]","✓ 检测到QEMU系统属性 → 确认为模拟器");
            return true;
        }

        if (checkNotHasBluetooth()) {
            ODLog.i("[OneData]","✓ 检测到无蓝牙硬件 → 确认为模拟器");
            return true;
        }

        if (checkRunningProcesses(context)) {
            ODLog.i("[OneData]","✓ 检测到模拟器进程 → 确认为模拟器");
            return true;
        }

        if (checkTelephonyInfo(context)) {
            ODLog.i("[OneData]","✓ 检测到电话功能异常 → 确认为模拟器");
            return true;
        }

        if (checkSensors(context)) {
            ODLog.i("[OneData]","✓ 检测到传感器异常 → 确认为模拟器");
            return true;
        }

        if (checkHasEmulatorFiles()) {
            ODLog.i("[OneData]","✓ 检测到模拟器特征文件 → 确认为模拟器");
            return true;
        }

        ODLog.i("[OneData]","✓ 所有检测通过 → 判定为真机");
        ODLog.d("[OneData]","========== 检测结束 ==========");
        return false;
    }

}
