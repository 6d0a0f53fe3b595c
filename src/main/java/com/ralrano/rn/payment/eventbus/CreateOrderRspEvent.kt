package com.ralrano.rn.payment.eventbus

import org.json.JSONObject

/** The game's answer to createOrder (AviaPayment.requestPayment), for the pending createOrder promise. */
class CreateOrderRspEvent {
    var data: JSONObject? = null
}
