/*
 * Two logging modes, identified only by name, with no stored value.
 */
package com.ralrano.rn.payment.api.enums

enum class AviaPaymentLogMode {
    RELEASE,
    DEBUG
}
