/*
 * Reads byteCount bytes through t_2.d, defaulting to p() narrowed to Int.
 */
package bytes

import lj.a_2
import lj.t_2

fun a_2.readByteArray(byteCount: Int = p().toInt()): ByteArray =
    t_2.d(this, byteCount)
