package com.ralrano.rn.payment.utils

import java.security.MessageDigest

/** SHA-256 of a UTF-8 string, as lower-case hex. */
object ShaUtil {
    fun shaEncode(input: String): String =
        MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
