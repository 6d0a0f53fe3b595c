package lj

/** Reads UTF-8 text out of a source. */
object u_2 {
    fun c(source: s_2): String = t_2.c(source).toString(Charsets.UTF_8)

    fun d(source: s_2, byteCount: Long): String = t_2.d(source.buffer, byteCount.toInt()).toString(Charsets.UTF_8)
}
