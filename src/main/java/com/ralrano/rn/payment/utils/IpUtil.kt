/*
 * Finds one IP address for the device. getIpAddress first asks for a global IPv6 address from the
 * network interfaces. If there is none, it tries any non-loopback IPv4 address on an up interface,
 * and then the Wi-Fi manager's IPv4. Exceptions are logged by class name only and become null or
 * an empty string, so callers get "" when nothing is found.
 */
package com.ralrano.rn.payment.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.text.format.Formatter
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface

/**
 * IP地址工具类
 */
internal class IpUtil {

    companion object {
        /**
         * 获取 IPv4 地址
         */
        private fun getIPv4Address(context: Context): String {
            // A return inside the loops exits the function at once. Only a finished scan without a
            // match reaches the Wi-Fi fallback.
            return try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val networkInterface = interfaces.nextElement()
                    // Loopback and down interfaces are skipped.
                    if (!networkInterface.isLoopback && networkInterface.isUp) {
                        val addresses = networkInterface.inetAddresses
                        while (addresses.hasMoreElements()) {
                            val address = addresses.nextElement()
                            // The first match wins, so the result depends on the order in which
                            // interfaces and addresses are enumerated.
                            if (address is Inet4Address && !address.isLoopbackAddress) {
                                return address.hostAddress
                            }
                        }
                    }
                }
                // WiFi 回退
                getWifiIPAddress(context)
            } catch (e: Exception) {
                // Failures are swallowed and reported to the caller as an empty string.
                LogUtil.e("IpUtil", "getIPv4Address 异常: ${e.javaClass.simpleName}")
                ""
            }
        }

        /**
         * 获取 IPv6 地址
         */
        private fun getIPv6Address(): String? {
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val networkInterface = interfaces.nextElement()
                    if (!networkInterface.isLoopback && networkInterface.isUp) {
                        val addresses = networkInterface.inetAddresses
                        while (addresses.hasMoreElements()) {
                            val address = addresses.nextElement()
                            // Loopback, link-local (fe80::/10) and site-local (fec0::/10)
                            // addresses are rejected. Before returning, the "%scope" suffix is
                            // stripped, for example "2001:db8::1%wlan0" becomes "2001:db8::1".
                            if (address is Inet6Address &&
                                !address.isLoopbackAddress &&
                                !address.isLinkLocalAddress &&
                                !address.isSiteLocalAddress) {
                                // 移除作用域ID
                                return address.hostAddress?.split("%")?.get(0)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // After logging, control falls through to the null return.
                LogUtil.e("IpUtil", "getIPv6Address 异常: ${e.javaClass.simpleName}")
            }
            return null
        }

        /**
         * 通过 WiFi 获取 IP 地址（IPv4）
         */
        private fun getWifiIPAddress(context: Context): String {
            try {
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                if (wifiManager != null) {
                    // The address is a packed int, and 0 means no address is assigned.
                    val ipAddress = wifiManager.connectionInfo.ipAddress
                    if (ipAddress != 0) {
                        return Formatter.formatIpAddress(ipAddress)
                    }
                }
            } catch (e: Exception) {
                LogUtil.e("IpUtil", "getWifiIPAddress 异常: ${e.javaClass.simpleName}")
            }
            return ""
        }

        /**
         * 获取 IP 地址（优先 IPv6，回退 IPv4）
         */
        fun getIpAddress(context: Context): String {
            // IPv6 is preferred; a null or empty result falls back to IPv4.
            val ipv6 = getIPv6Address()
            if (!ipv6.isNullOrEmpty()) {
                return ipv6
            }
            return getIPv4Address(context)
        }
    }
}
