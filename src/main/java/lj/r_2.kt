package lj

/** A sink of bytes written through its [buffer]. */
interface r_2 {
    val buffer: a_2
}
