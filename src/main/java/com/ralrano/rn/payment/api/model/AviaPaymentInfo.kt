/*
 * Models the payment result that goes to the game: method, gateway and an optional nested risk
 * info whose fields are all nullable strings.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep
import com.ralrano.rn.payment.api.enums.AviaPaymentGateway
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod
import com.ralrano.rn.payment.utils.GsonUtil

/** The payment the page chose, with the risk data the SDK adds before it reaches the game. */
@Keep
class AviaPaymentInfo(
    var paymentMethod: AviaPaymentMethod? = null,
    var gateway: AviaPaymentGateway? = null,
    var riskInfo: AviaPaymentRiskInfo? = null
) {
    /**
     * Serialises the whole object, nested risk info included, through GsonUtil.toJson.
     */
    fun toJson(): String = GsonUtil.toJson(this)

    /**
     * The three session ids are separate fields, so when one risk service has no id, only its own
     * field stays null.
     */
    @Keep
    class AviaPaymentRiskInfo(
        var cybsSessionId: String? = null,
        var forterMobileUid: String? = null,
        var riskifiedSessionId: String? = null,
        var riskInfoReqCustomParams: RiskInfoReqCustomParams? = null
    ) {
        // Device and environment details, all optional strings; every field defaults to null, so
        // an empty instance can be built.
        @Keep
        class RiskInfoReqCustomParams(
            var pasteCardNum: String? = null,
            var pasteCvv: String? = null,
            var pasteExpireDate: String? = null,
            var gps: String? = null,
            var ip: String? = null,
            var deviceId: String? = null,
            var uniqueDeviceId: String? = null,
            var appVersion: String? = null,
            var mobileOsLanguage: String? = null,
            var root: String? = null,
            var simulate: String? = null,
            var mobileOsVersion: String? = null,
            var networkType: String? = null,
            var wifiName: String? = null,
            var userAgent: String? = null
        )
    }
}
