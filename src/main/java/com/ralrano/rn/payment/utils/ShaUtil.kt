package com.ralrano.rn.payment.utils

import app.core.RequestUtils

/** SHA-256 of a UTF-8 string, as lower-case hex. */
object ShaUtil {
    fun shaEncode(input: String): String = RequestUtils.sign(input)
}
