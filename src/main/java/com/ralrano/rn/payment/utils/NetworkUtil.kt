/*
 * Both lookups go through the deprecated NetworkInfo and WifiInfo APIs. Both catch every exception
 * and return "" instead, so callers always get a string and never a failure.
 */
package com.ralrano.rn.payment.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager

/** The current network: "wifi", "5g", "4g", "3g", "2g", or "" when none or unknown. */
class NetworkUtil {
    companion object {
        @Suppress("DEPRECATION")
        fun getNetworkType(context: Context): String {
            return try {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                val info = cm?.activeNetworkInfo
                // A missing service, no active network, or a network that is not connected all
                // give "".
                if (info == null || !info.isConnected) return ""
                when (info.type) {
                    ConnectivityManager.TYPE_WIFI -> "wifi"
                    // Cellular subtypes are matched by constant: NR is 5g, LTE is 4g, and the five
                    // listed older types are 2g. Every other known subtype, such as HSPA or UMTS,
                    // counts as 3g.
                    ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                        TelephonyManager.NETWORK_TYPE_NR -> "5g"
                        TelephonyManager.NETWORK_TYPE_LTE -> "4g"
                        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                        TelephonyManager.NETWORK_TYPE_IDEN -> "2g"
                        // UNKNOWN is matched before the else branch so it is not reported as 3g.
                        // Non-wifi, non-mobile transports also give "".
                        TelephonyManager.NETWORK_TYPE_UNKNOWN -> ""
                        else -> "3g"
                    }
                    else -> ""
                }
            } catch (e: Exception) {
                ""
            }
        }

        /** The Wi-Fi network's name without quotes, or "" when unknown. */
        @Suppress("DEPRECATION")
        fun getWifiName(context: Context): String {
            return try {
                val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                // A missing WifiManager or missing connection info returns "" early.
                val ssid = wm?.connectionInfo?.ssid ?: return ""
                // A readable SSID comes back wrapped in double quotes, so "Home" becomes Home. The
                // platform's unknown-SSID marker becomes "".
                if (ssid == WifiManager.UNKNOWN_SSID) "" else ssid.removeSurrounding("\"")
            } catch (e: Exception) {
                ""
            }
        }
    }
}
