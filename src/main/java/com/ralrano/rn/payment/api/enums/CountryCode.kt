/*
 * Country codes whose JSON value equals the constant name, written through
 * StringEnumTypeAdapterFactory.
 */
package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

@Keep
enum class CountryCode(override val value: String ): StringEnumTypeAdapterFactory.StringValueEnum {
    US("US"),
    GB("GB"),
    DE("DE");
}
