/*
 * Encodes the characters from fromIndex up to toIndex of a string and copies the encoder's output
 * into an exactly sized array.
 */
package ai

import java.nio.CharBuffer
import java.nio.charset.CharsetEncoder

/** Encodes text with a given encoder. */
object a_2 {
    fun c(encoder: CharsetEncoder, text: String, fromIndex: Int, toIndex: Int): ByteArray {
        val bytes = encoder.encode(CharBuffer.wrap(text, fromIndex, toIndex))
        return ByteArray(bytes.remaining()).also { bytes.get(it) }
    }
}
