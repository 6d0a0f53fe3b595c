package com.ralrano.rn.payment.api

import androidx.annotation.Keep

/** Colour theme of the payment page, stored in GameConfig. */
@Keep
enum class AviaPaymentTheme {
    Light,
    Dark
}
