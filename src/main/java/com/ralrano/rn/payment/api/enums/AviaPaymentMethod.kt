/*
 * Payment methods keyed by integer codes, serialized through IntEnumTypeAdapterFactory.
 */
package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

@Keep
enum class AviaPaymentMethod(override val value: Int) : IntEnumTypeAdapterFactory.IntValueEnum {
    NO_SUPPORT(-1),
    PCC(3),
    VENMO(4),
    PAYPAL(2),
    CASH_APP(5),
    GOOGLE_PAY(12),
    KLARNA(13);

    companion object {
        /**
         * Codes are unique, so the first match is the only match. For example, 12 gives GOOGLE_PAY
         * and 99 gives NO_SUPPORT.
         */
        fun fromValue(value: Int): AviaPaymentMethod {
            return entries.firstOrNull { it.value == value }
                ?: NO_SUPPORT // fallback if not found
        }
    }
}
