/*
 * Exposes exhausted() as isExhausted on s_2 receivers.
 */
package bytes

import lj.s_2

fun s_2.isExhausted(): Boolean = exhausted()
