/*
 * Four pay kinds with no value property, so neither enum adapter factory here applies to them.
 */
package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

@Keep
enum class PayType {
    PAY_IN,
    PAY_OUT,
    RISK,
    KYC,
}
