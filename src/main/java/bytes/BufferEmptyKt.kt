/*
 * Reports whether the receiver still holds data by negating exhausted().
 */
package bytes

import lj.a_2

fun a_2.hasBuffered(): Boolean = !exhausted()
