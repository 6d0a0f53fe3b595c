/*
 * Static helpers that read android.os.Build, the default locale and the file system. Nothing is
 * cached, so each call reads current values. The two checks return "1" or "0" strings rather than
 * booleans.
 */
package com.ralrano.rn.payment.utils

import android.content.Context
import android.os.Build
import java.io.File
import java.util.Locale
import withdraw.sdk.UserAgentProvider

/** Device facts for the risk info; the yes/no answers are "1" or "0". */
class DeviceUtil {
    companion object {
        /**
         * The elvis operator turns a null Build field into "" for model, brand and OS version.
         */
        val mobileDeviceModel: String
            get() = Build.MODEL ?: ""

        val mobileDeviceBrand: String
            get() = Build.BRAND ?: ""

        val mobileOsLanguage: String
            get() = Locale.getDefault().toLanguageTag()

        val mobileOsVersion: String
            get() = Build.VERSION.RELEASE ?: ""

        fun getUserAgent(context: Context): String = UserAgentProvider.instance.getUserAgent(context)

        /**
         * Either signal is enough. A release-keys build that has /system/xbin/su present still
         * returns "1", as does a test-keys build with no su file.
         */
        fun isDeviceRooted(): String {
            val tagged = Build.TAGS?.contains("test-keys") == true
            val su = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
                .any { File(it).exists() }
            return if (tagged || su) "1" else "0"
        }

        /**
         * Any single match flags the device. For example, hardware named ranchu returns "1"
         * whatever the model or fingerprint says.
         */
        fun isEmulator(): String {
            val emulator = Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.contains("emulator") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for") ||
                Build.HARDWARE.contains("goldfish") ||
                Build.HARDWARE.contains("ranchu") ||
                Build.PRODUCT.contains("sdk")
            return if (emulator) "1" else "0"
        }
    }
}
