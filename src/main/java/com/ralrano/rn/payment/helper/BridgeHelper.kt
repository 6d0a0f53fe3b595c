/*
 * A singleton that holds the current payment request and main product, and builds request headers.
 * getHttpHeader gathers keys, a signature, the biz token, game configuration, and app, device and
 * SDK versions into one JSON object and returns its text.
 */
package com.ralrano.rn.payment.helper

import android.content.Context

import com.ralrano.rn.payment.api.AviaPaymentManager
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct
import com.ralrano.rn.payment.api.model.AviaPaymentRequest
import com.ralrano.rn.payment.utils.IpUtil
import com.ralrano.rn.payment.utils.ShaUtil
import com.ralrano.rn.payment.utils.VersionUtil

import java.util.Locale
import java.util.UUID

import org.json.JSONObject

object BridgeHelper {

    var payRequest: AviaPaymentRequest? = null
    @JvmField
    var gameProduct: AviaPaymentMainProduct? = null

    internal fun generateTraceId(): String {
        val uuid = UUID.randomUUID().toString()
        // A UUID string has 36 characters; dropping its four hyphens leaves 32 hex digits,
        // upper-cased with Locale.ROOT so the result does not depend on the device locale.
        return uuid.replace("-", "").uppercase(Locale.ROOT)
    }

    fun getHttpHeader(context: Context, bodyStr: String): String{
        val header = JSONObject()
        // One timestamp string feeds both the signature hash and the security-data header, so the
        // two always match.
        val timeStamp = System.currentTimeMillis().toString()
        header.put("Content-Type", "application/json")
        header.put("Accept", "application/json")
        header.put("security-token", GameConfigHelper.ak + ":" +
                ShaUtil.shaEncode(bodyStr + GameConfigHelper.sk + timeStamp))
        header.put("security-data", timeStamp)
        header.put("biz-token", TokenHelper.getBizToken())
        header.put("app-id", GameConfigHelper.getGameConfig().appId)
        header.put("currency", GameConfigHelper.getGameConfig().currencyCode)
        header.put("country", GameConfigHelper.getGameConfig().countryCode)
        header.put("app-version", VersionUtil.getVersionName(context))
        header.put("ip", IpUtil.getIpAddress(context))
        header.put("app-hot-version", GameConfigHelper.getGameConfig().hotVersion)
        header.put("payment-sdk-version", AviaPaymentManager.version)
        // 每次请求生成一个 traceHeader
        header.put("trace-header", generateTraceId())
        header.put("payment-sdk-plugin-version", GameConfigHelper.getPluginVersion())
        header.put("lang", GameConfigHelper.getGameConfig().lang)
        return header.toString()
    }

}
