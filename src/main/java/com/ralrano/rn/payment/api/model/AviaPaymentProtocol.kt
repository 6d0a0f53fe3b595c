package com.ralrano.rn.payment.api.model

/** The game's side of the payment SDK: page and payment results. */
interface AviaPaymentProtocol {
    fun paymentManagerDidComplete(paymentInfo: AviaPaymentInfo?, productInfo: AviaPaymentMainProduct?, error: AviaException?)

    fun paymentManagerDeposit(paymentInfo: AviaPaymentInfo?, productInfo: AviaPaymentMainProduct?)

    fun aviaPaymentControllerDidAppear()

    fun aviaPaymentControllerDidDisAppear()

    fun paymentDidClickCustomEvent(data: String)
}
