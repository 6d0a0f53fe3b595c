package com.ralrano.rn.payment.helper

import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment

/** The environment name of the chosen payment mode, as the bundle config URL names it. */
object EnvironmentHelper {
    fun getEnv(): String = when (GameConfigHelper.paymentMode) {
        AviaPaymentEnvironment.AviaPaymentEnvironmentTest -> "test"
        AviaPaymentEnvironment.AviaPaymentEnvironmentSandbox -> "sandbox"
        AviaPaymentEnvironment.AviaPaymentEnvironmentStaging -> "staging"
        else -> "prod"
    }
}
