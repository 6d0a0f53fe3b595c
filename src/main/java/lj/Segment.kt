package lj

/** The bytes of a buffer: data[pos until limit] are unread. */
class Segment(private val data: ByteArray, internal var pos: Int, private val limit: Int) {
    fun b(readOnly: Boolean): ByteArray = data

    fun f(): Int = pos

    fun d(): Int = limit

    fun j(): Int = limit - pos
}
