/*
 * Converts between bytes and strings: UTF-8 takes the u_2 or encodeToByteArray path, while other
 * charsets go through a freshly created decoder or encoder.
 */
package bytes

import ai.a_2
import ai.b_2
import java.nio.charset.Charset
import lj.s_2
import lj.t_2
import lj.u_2

fun s_2.readAllBytes(): ByteArray = t_2.c(this)

fun s_2.readString(
    charset: Charset = Charsets.UTF_8,
    byteCount: Int = Int.MAX_VALUE
): String {
    when {
        charset == Charsets.UTF_8 -> when (byteCount) {
            Int.MAX_VALUE -> return u_2.c(this)
            else -> return u_2.d(this, minOf(buffer.p(), byteCount.toLong()))
        }
    }
    return b_2.a(charset.newDecoder(), this, byteCount)
}

fun String.stringToBytes(charset: Charset = Charsets.UTF_8): ByteArray {
    when {
        charset == Charsets.UTF_8 -> return encodeToByteArray(throwOnInvalidSequence = true)
    }
    return a_2.c(charset.newEncoder(), this, 0, length)
}
