package ai

import java.nio.ByteBuffer
import java.nio.charset.CharsetDecoder
import lj.s_2
import lj.t_2

/** Decodes at most [byteCount] buffered bytes of a source with a given decoder. */
object b_2 {
    fun a(decoder: CharsetDecoder, source: s_2, byteCount: Int): String {
        val bytes = t_2.d(source.buffer, minOf(byteCount.toLong(), source.buffer.p()).toInt())
        return decoder.decode(ByteBuffer.wrap(bytes)).toString()
    }
}
