/*
 * Creates an a_2 exposed as r_2, and reads r_2's size from buffer.p() narrowed to Int.
 */
package bytes

import lj.a_2
import lj.r_2

fun newBuffer(): r_2 = a_2()

val r_2.size: Int
    get() = buffer.p().toInt()
