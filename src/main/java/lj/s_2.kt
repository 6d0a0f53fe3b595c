package lj

/** A source of bytes read through its [buffer]. */
interface s_2 {
    val buffer: a_2

    fun exhausted(): Boolean

    /** True when at least [byteCount] bytes are buffered. */
    fun request(byteCount: Long): Boolean

    /** Reads at most `endIndex - startIndex` bytes into [sink]; -1 at the end. */
    fun E0(sink: ByteArray, startIndex: Int, endIndex: Int): Int
}
