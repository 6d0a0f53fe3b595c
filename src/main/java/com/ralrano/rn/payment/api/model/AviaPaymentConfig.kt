/*
 * A mutable settings holder for the payment API: every string starts empty, environment and log
 * mode default to production and release, and delegate has no default.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment
import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode

@Keep
class AviaPaymentConfig {
    /**
     * Reading delegate before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var delegate: AviaPaymentProtocol

    var appID: String = ""
    var userToken: String = ""
    var environment: AviaPaymentEnvironment = AviaPaymentEnvironment.AviaPaymentEnvironmentProd
    var logMode: AviaPaymentLogMode = AviaPaymentLogMode.RELEASE

    var sourceFlag: String = ""
    var accessKey: String = ""
    var secretKey: String = ""

}
