package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep
import com.ralrano.rn.payment.utils.GsonUtil

/** The product the game sells on the payment page. */
@Keep
class AviaPaymentMainProduct(
    var productID: String? = null,
    var activityID: String? = null,
    var amount: String? = null,
    var assets: List<@JvmSuppressWildcards AviaPaymentAsset>? = null
) {
    fun toJson(): String = GsonUtil.toJson(this)
}
