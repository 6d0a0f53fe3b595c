/*
 * Reads a set number of bytes, or everything buffered, out of a buffer into a new array.
 */
package lj

import java.io.EOFException

/** Reads byte arrays out of a buffer. */
object t_2 {
    fun d(buffer: a_2, byteCount: Int): ByteArray {
        if (byteCount > buffer.p()) throw EOFException()
        val out = ByteArray(byteCount)
        var read = 0
        // E0 can return fewer bytes than asked, so the loop repeats. The check above ensures that
        // enough bytes are buffered.
        while (read < byteCount) read += buffer.E0(out, read, byteCount)
        return out
    }

    fun c(source: s_2): ByteArray = d(source.buffer, source.buffer.p().toInt())
}
