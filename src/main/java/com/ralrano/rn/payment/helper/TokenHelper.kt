package com.ralrano.rn.payment.helper

/** The user's biz token, sent as the biz-token header. */
object TokenHelper {
    private var bizToken: String = ""

    fun getBizToken(): String = bizToken

    fun setBizToken(token: String) {
        bizToken = token
    }
}
