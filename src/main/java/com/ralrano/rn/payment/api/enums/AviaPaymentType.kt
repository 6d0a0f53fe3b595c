/*
 * Two payment type names; @Keep keeps them from being renamed by shrinking.
 */
package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

@Keep
enum class AviaPaymentType {
    Normal,
    Fast
}
