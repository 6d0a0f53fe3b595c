/*
 * Gathers device model, brand, language, OS version, user agent, root and emulator flags and
 * network details from DeviceUtil and NetworkUtil, and turns them into a map, a text label or a
 * boolean. Each companion function calls those helpers afresh and keeps no state between calls.
 * Root and emulator flags are strings, and a value of "1" means the check fired.
 */
package com.ralrano.rn.payment.utils

import android.content.Context

/**
 * 设备信息收集工具类使用示例
 */
class DeviceInfoExample {

    companion object {

        /**
         * 使用示例：获取所有设备信息
         */
        fun getAllDeviceInfo(context: Context): Map<String, String> {
            // linkedMapOf keeps insertion order, so the keys come out in the order they are put
            // here.
            return linkedMapOf<String, String>().apply {
                // 设备基础信息
                put("deviceModel", DeviceUtil.mobileDeviceModel)
                put("deviceBrand", DeviceUtil.mobileDeviceBrand)
                put("osLanguage", DeviceUtil.mobileOsLanguage)
                put("osVersion", DeviceUtil.mobileOsVersion)
                put("userAgent", DeviceUtil.getUserAgent(context))

                // 设备安全信息
                put("isRooted", DeviceUtil.isDeviceRooted())
                put("isEmulator", DeviceUtil.isEmulator())

                // 网络信息
                put("networkType", NetworkUtil.getNetworkType(context))
                put("wifiName", NetworkUtil.getWifiName(context))
            }
        }

        /**
         * 获取网络信息的详细描述
         */
        fun getNetworkDescription(context: Context): String {
            val networkType = NetworkUtil.getNetworkType(context)
            val wifiName = NetworkUtil.getWifiName(context)

            // Any type string not listed below, including an empty one, falls through to the
            // no-network or unknown text.
            return when (networkType) {
                "wifi" -> {
                    // An empty Wi-Fi name gives the plain "WiFi连接" label without a suffix.
                    if (wifiName.isNotEmpty()) "WiFi连接: $wifiName" else "WiFi连接"
                }
                "5g" -> "5G移动网络"
                "4g" -> "4G移动网络"
                "3g" -> "3G移动网络"
                "2g" -> "2G移动网络"
                else -> "无网络或未知网络"
            }
        }

        /**
         * 检查设备安全性
         */
        fun isDeviceSecure(): Boolean {
            // Any value other than exactly "1" counts as not rooted.
            val isRooted = DeviceUtil.isDeviceRooted() == "1"
            val isEmulator = DeviceUtil.isEmulator() == "1"
            // Returns true only when neither check returned "1".
            return !isRooted && !isEmulator
        }
    }
}
