/*
 * Guesses whether the device is rooted by running six probes in a fixed order and returning true
 * at the first hit. The probes look for known su, busybox and magisk paths and other root-related
 * files, "test-keys" in Build.TAGS, and system properties read through reflection on
 * android.os.SystemProperties. They also look for installed packages from a list and writable
 * system directories. The package probe uses the context held by the ODConfigPrivate singleton.
 * Each probe catches its own exceptions and answers false, and nothing is cached, so every
 * isRooted call repeats all lookups.
 */
package com.fenrevel.onedata.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;

import java.io.File;
import java.lang.reflect.Method;

public class ODRootDetector {

    // Root检测相关的常量定义
    private static final String[] KNOWN_ROOT_BINARIES = {
        "/sbin/su",
        "/system/bin/su",
        "/system/xbin/su",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su",
        "/su/bin/su",
        "/system/bin/.ext/.su",
        "/system/usr/we-need-root/su-backup",
        "/system/xbin/mu",
        "/system/xbin/busybox",
        "/system/bin/busybox",
        "/sbin/magisk",
        "/system/xbin/magisk",
        "/system/xbin/daemonsu"
    };

    /**
     * Checked only after the binaries list, so a path in both lists, such as
     * /system/xbin/daemonsu, is always reported as a binary.
     */
    private static final String[] KNOWN_ROOT_FILES = {
        "/system/app/Superuser.apk",
        "/system/app/SuperSU.apk",
        "/system/etc/init.d/99SuperSUDaemon",
        "/system/etc/.has_su_daemon",
        "/system/xbin/daemonsu",
        "/system/etc/init.d/99su",
        "/dev/com.koushikdutta.superuser.daemon/",
        "/cache/su",
        "/data/su",
        "/data/adb/magisk"
    };

    private static final String[] KNOWN_ROOT_APPS = {
        "com.noshufou.android.su",
        "com.noshufou.android.su.elite",
        "com.koushikdutta.superuser",
        "com.thirdparty.superuser",
        "com.yellowes.su",
        "eu.chainfire.supersu",
        "eu.chainfire.supersu.pro",
        "com.topjohnwu.magisk",
        "io.github.vvb2060.magisk",
        "com.kingroot.kinguser",
        "com.kingo.root",
        "com.smedialink.oneclickroot",
        "com.zhiqupk.root.global",
        "com.alephzain.framaroot",
        "com.koushikdutta.rommanager",
        "com.koushikdutta.rommanager.license",
        "com.dimonvideo.luckypatcher",
        "com.chelpus.lackypatch",
        "com.ramdroid.appquarantine",
        "com.ramdroid.appquarantinepro",
        "com.devadvance.rootcloak",
        "com.devadvance.rootcloakplus",
        "de.robv.android.xposed.installer",
        "com.saurik.substrate",
        "com.amphoras.hidemyroot",
        "com.amphoras.hidemyrootadfree",
        "com.formyhm.hiderootPremium",
        "com.formyhm.hideroot"
    };

    /**
     * Pairs of property name and value; a probe hits only on exact equality, so ro.build.tags must
     * equal test-keys here, while checkBuildTags accepts any tag list that contains it.
     */
    private static final String[][] DANGEROUS_PROPS = {
        {"ro.debuggable", "1"},
        {"ro.secure", "0"},
        {"ro.build.tags", "test-keys"},
        {"ro.build.selinux", "0"}
    };

    /**
     * 检查文件是否存在
     */
    private static boolean checkFileExists(String filePath) {
        try {
            // exists is false both when the path is missing and when it cannot be checked, and a
            // SecurityException is caught, so an unreadable path counts as absent.
            return new File(filePath).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查Root二进制文件
     */
    private static boolean checkForBinary() {
        try {
            // Only File.exists is used and nothing is run; the first existing path stops the loop,
            // so array order decides which path is logged.
            for (String path : KNOWN_ROOT_BINARIES) {
                if (checkFileExists(path)) {
                    ODLog.d("[OneData]", "✓ 发现Root二进制: " + path);
                    return true;
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "检查Root二进制时出错: " + e.getMessage());
        }
        return false;
    }

    /**
     * 检查Root相关文件
     */
    private static boolean checkRootFiles() {
        try {
            for (String path : KNOWN_ROOT_FILES) {
                if (checkFileExists(path)) {
                    ODLog.d("[OneData]", "✓ 发现Root文件: " + path);
                    return true;
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "检查Root文件时出错: " + e.getMessage());
        }
        return false;
    }

    /**
     * 检查构建标签
     */
    private static boolean checkBuildTags() {
        try {
            String buildTags = Build.TAGS;
            // contains matches test-keys anywhere in the comma-separated tag list.
            if (buildTags != null && buildTags.contains("test-keys")) {
                ODLog.d("[OneData]", "检测到test-keys: " + buildTags);
                return true;
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "检查Build tags时出错: " + e.getMessage());
        }
        return false;
    }

    /**
     * 通过反射读取系统属性
     */
    private static class SystemPropertiesProxy {
        /**
         * SystemProperties.get is static, so the Class passed as receiver is ignored; an unset
         * property comes back empty, as does any reflection failure, and neither equals an
         * expected value.
         */
        static String get(String key) {
            try {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method getMethod = systemPropertiesClass.getMethod("get", String.class);
                return (String) getMethod.invoke(systemPropertiesClass, key);
            } catch (Exception e) {
                ODLog.w("[OneData]", "获取系统属性失败: " + e.getMessage());
                return "";
            }
        }
    }

    private static boolean checkDangerousProps() {
        try {
            for (String[] propCheck : DANGEROUS_PROPS) {
                String propName = propCheck[0];
                String expectedValue = propCheck[1];

                String value = SystemPropertiesProxy.get(propName);
                // Properties are read one at a time and the first match ends the scan.
                if (value != null && value.equals(expectedValue)) {
                    ODLog.d("[OneData]", "✓ 危险属性: " + propName + "=" + value);
                    return true;
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "检查系统属性时出错: " + e.getMessage());
        }
        return false;
    }

    /**
     * 检查Root管理应用
     */
    private static boolean checkRootManagementApps() {
        try {
            // Depends on ODConfigPrivate having been given a context earlier; without one this
            // probe is skipped and answers false.
            Context context = ODConfigPrivate.getInstance().getContext();
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                for (String packageName : KNOWN_ROOT_APPS) {
                    try {
                        // getPackageInfo throws NameNotFoundException for a package that is not
                        // visible as installed, so reaching the next line means the package was
                        // found.
                        pm.getPackageInfo(packageName, 0);
                        ODLog.d("[OneData]", "✓ 发现Root应用: " + packageName);
                        return true;
                    } catch (PackageManager.NameNotFoundException e) {
                        // 继续检查下一个
                    }
                }
            } else {
                ODLog.w("[OneData]", "Context 不可用，跳过 Root 应用检测");
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "检查Root应用时出错: " + e.getMessage());
        }
        return false;
    }

    /**
     * 检查可写路径
     */
    private static boolean checkForRWPaths() {
        try {
            // Local list of system directories; a hit needs a path that exists and is writable by
            // this process.
            String[] rwPaths = {
                "/system",
                "/system/bin",
                "/system/sbin",
                "/system/xbin",
                "/vendor/bin",
                "/sbin",
                "/etc"
            };

            for (String path : rwPaths) {
                File file = new File(path);
                // canWrite checks access for the current process, so a directory writable only by
                // other users does not count.
                if (file.exists() && file.canWrite()) {
                    ODLog.d("[OneData]", "✓ 系统目录可写: " + path);
                    return true;
                }
            }
        } catch (Exception e) {
            ODLog.w("[OneData]", "检查RW路径时出错: " + e.getMessage());
        }
        return false;
    }

    /**
     * 综合Root检测
     */
    public static boolean isRooted() {
        // The first probe that returns true ends the call, so later probes and their logs are
        // skipped; a hit produces one debug line from the probe and one info line here.
        try {
            // 方法1: 检查Root二进制文件
            if (checkForBinary()) {
                ODLog.i("[OneData]", "Root检测: 发现Root二进制文件");
                return true;
            }

            // 方法2: 检查Root文件
            if (checkRootFiles()) {
                ODLog.i("[OneData]", "Root检测: 发现Root相关文件");
                return true;
            }

            // 方法3: 检查构建标签
            if (checkBuildTags()) {
                ODLog.i("[OneData]", "Root检测: Build tags包含test-keys");
                return true;
            }

            // 方法4: 检查系统属性
            if (checkDangerousProps()) {
                ODLog.i("[OneData]", "Root检测: 系统属性异常");
                return true;
            }

            // 方法5: 检查Root管理应用
            if (checkRootManagementApps()) {
                ODLog.i("[OneData]", "Root检测: 发现Root管理应用");
                return true;
            }

            // 方法6: 检查可写路径
            if (checkForRWPaths()) {
                ODLog.i("[OneData]", "Root检测: 系统目录可写");
                return true;
            }

            return false;
        } catch (Exception e) {
            // An unexpected error is logged and reported as not rooted.
            ODLog.w("[OneData]", "Root检测异常: " + e.getMessage());
            return false;
        }
    }
}
