/*
 * A byte buffer that is its own source and sink and keeps all unread bytes in a single segment.
 */
package lj

import java.io.EOFException

/** An in-memory byte buffer, its own source and sink, held in one growable segment. */
class a_2 : s_2, r_2 {
    private var head: Segment? = null

    override val buffer: a_2
        get() = this

    fun p(): Long = head?.j()?.toLong() ?: 0L

    fun o(): Segment? = head?.takeIf { it.j() > 0 }

    /**
     * Copies the unread bytes and the new ones into a new array, so each write costs the whole
     * unread length, and the bytes already read are dropped.
     */
    fun write(bytes: ByteArray): a_2 {
        val unread = o()?.let { it.b(true).copyOfRange(it.f(), it.d()) } ?: ByteArray(0)
        val data = unread + bytes
        head = Segment(data, 0, data.size)
        return this
    }

    fun skip(byteCount: Long) {
        // Asking to skip more than is buffered throws before the position moves.
        if (byteCount > p()) throw EOFException()
        head?.let { it.pos += byteCount.toInt() }
    }

    override fun exhausted(): Boolean = p() == 0L

    override fun request(byteCount: Long): Boolean = p() >= byteCount

    /**
     * Returns -1 only when nothing is left to read; otherwise it copies as much as fits, which can
     * be fewer bytes than asked.
     */
    override fun E0(sink: ByteArray, startIndex: Int, endIndex: Int): Int {
        val segment = o() ?: return -1
        val n = minOf(endIndex - startIndex, segment.j())
        System.arraycopy(segment.b(true), segment.f(), sink, startIndex, n)
        segment.pos += n
        return n
    }
}
