/*
 * Currency codes serialized by their string value, each with a display symbol.
 */
package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

@Keep
enum class CurrencyCode(override val value: String ): StringEnumTypeAdapterFactory.StringValueEnum {
    USD("USD"),
    GBP("GBP"),
    CAD("CAD"),
    AUD("AUD"),
    EUR("EUR");

    /**
     * The when covers every constant without an else, so adding a currency forces a symbol case.
     * USD, AUD and CAD all map to "$".
     */
    val currencySymbol: String
        get() {
            return when (this) {
                USD -> "$"
                AUD -> "$"
                CAD -> "$"
                GBP -> "£"
                EUR -> "€"
            }
        }
    companion object {
        /**
         * Unknown codes fall back to USD. For example, "JPY" gives USD, whereas the Gson string
         * adapter would give null.
         */
        fun fromValue(value: String): CurrencyCode {
            return entries.firstOrNull { it.value == value }
                ?: USD // fallback if not found
        }
    }
}
