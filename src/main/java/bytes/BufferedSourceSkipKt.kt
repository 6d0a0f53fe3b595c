/*
 * skipBytes requests byteCount, then skips and returns only what actually got buffered; readWhile
 * feeds the buffer to block until it is exhausted or block returns false.
 */
package bytes

import lj.a_2
import lj.s_2

private val emptySource: s_2 = a_2()

fun s_2.skipBytes(byteCount: Long): Long {
    request(byteCount)
    val skipped = minOf(byteCount, bufferedSize())
    buffer.skip(skipped)
    return skipped
}

fun s_2.bufferedSize(): Long = buffer.p()

fun s_2.readWhile(block: (a_2) -> Boolean) {
    while (!exhausted()) if (!block(buffer)) break
}
