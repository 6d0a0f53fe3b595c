/*
 * Each wallet page builds one event for its own method and gateway and fills only the fields its
 * channel uses. The other fields keep their defaults.
 */
package com.ralrano.rn.payment.eventbus

import com.braintreepayments.api.paypal.PayPalAccountNonce
import com.braintreepayments.api.venmo.VenmoAccountNonce
import com.ralrano.rn.payment.api.enums.AviaPaymentGateway
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod

/** A wallet channel's result, posted by the paysdk pages for BridgeModule. */
class PaySDKResultEvent(var paymentMethod: AviaPaymentMethod, var paymentGateway: AviaPaymentGateway) {
    /**
     * Starts as ERROR, so an event posted without setting errorType reads as a failure.
     */
    var errorType: PaySDKResultEventType = PaySDKResultEventType.ERROR
    var errorThrowable: Throwable? = null
    var paypalResultBT: PayPalAccountNonce? = null
    var venmoResultBT: VenmoAccountNonce? = null
    var deviceData: String? = null
    /**
     * All three status fields stay 0 until the page for that channel sets its own.
     */
    var googlePayStatus: Int = 0
    var cashAppStatus: Int = 0
    var klarnaStatus: Int = 0
}
