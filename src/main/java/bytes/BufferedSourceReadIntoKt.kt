/*
 * Hands the offset to offset+byteCount range to E0 and reports a -1 result as 0.
 */
package bytes

import lj.s_2

fun s_2.readAtMostTo(
    buffer: ByteArray,
    offset: Int,
    byteCount: Int
): Int {
    val size = E0(buffer, offset, offset + byteCount)
    return if (size == -1) 0 else size
}
