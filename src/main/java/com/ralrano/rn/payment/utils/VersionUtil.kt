package com.ralrano.rn.payment.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * 版本工具类
 */
internal class VersionUtil {

    companion object {

        /**
         * 比较版本号
         * @param version1 第一个版本
         * @param version2 第二个版本
         * @return true表示 version1 高于 version2
         */
        fun compareVersion(version1: String, version2: String): Boolean {
            // 如果两个版本都为空字符串 或 都为空格，返回 true
            if (version1.isBlank() && version2.isBlank()) {
                return true
            }

            // 如果第一个版本为空字符串 或 空格，返回 false
            if (version1.isBlank()) {
                return false
            }

            // 如果第二个版本为空字符串 或 空格，返回 true
            if (version2.isBlank()) {
                return true
            }

            // 移除版本号前的 'v' 或 'V'
            val v1 = version1.removePrefix("v").removePrefix("V")
            val v2 = version2.removePrefix("v").removePrefix("V")

            // 分割版本号，忽略预发布版本标识（如 -beta, -alpha 等）
            val v1Parts = v1.split("-")[0].split(".")
            // Text after the first '-' is dropped, so "1.2.0-beta" and "1.2.0" compare as equal
            // and the result is false.
            val v2Parts = v2.split("-")[0].split(".")

            // 比较版本号
            val maxLength = maxOf(v1Parts.size, v2Parts.size)
            // Parts compare numerically from the left and the first difference decides, so "1.10"
            // is higher than "1.9".
            for (i in 0 until maxLength) {
                // Missing or non-numeric parts count as 0, so "1.2" equals "1.2.0" and "1.x"
                // equals "1.0".
                val part1 = v1Parts.getOrElse(i) { "0" }.toIntOrNull() ?: 0
                val part2 = v2Parts.getOrElse(i) { "0" }.toIntOrNull() ?: 0

                if (part1 > part2) return true
                if (part1 < part2) return false
            }

            // 如果所有部分都相等
            return false
        }

        /**
         * 获取当前应用版本号
         */
        fun getVersionName(context: Context): String? {
            // "0.0.0" is returned only when the package lookup throws; the looked-up versionName
            // may itself be null.
            var versionName: String? = "0.0.0"
            try {
                versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return versionName
        }
    }

}
