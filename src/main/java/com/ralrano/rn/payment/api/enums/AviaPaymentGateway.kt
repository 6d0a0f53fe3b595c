/*
 * Payment gateways keyed by an integer code, which IntEnumTypeAdapterFactory reads and writes as
 * JSON numbers.
 */
package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

@Keep
enum class AviaPaymentGateway(override val value: Int) : IntEnumTypeAdapterFactory.IntValueEnum {
    NO_SUPPORT(-1),
    UT(6000),
    EE(3000),
    AY(9000),
    EN(7000),
    CHECKOUT(8000),
    CK(14000);

    companion object {
        /**
         * Linear search over entries. For example, 9000 gives AY and 1234 gives NO_SUPPORT. The
         * Gson adapter instead returns null for unknown codes.
         */
        fun fromValue(value: Int): AviaPaymentGateway {
            return entries.firstOrNull { it.value == value }
                ?: NO_SUPPORT // fallback if not found
        }
    }
}
