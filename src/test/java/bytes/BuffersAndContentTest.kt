/*
 * Checks, under Robolectric, a byte buffer's cycle of writing and then reading, skipping, reading
 * through a ByteBuffer view and doing bounded array reads. It also checks that TextContent sizes
 * its body by its content type's charset, and that isEmpty holds for NoContent and for content
 * that delegates to it, but not for a zero-length ByteArrayContent.
 */
package bytes

import app.content.OutgoingContent
import app.content.TextContent
import app.content.isEmpty
import http.ContentType
import lj.a_2
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuffersAndContentTest {
    @Test
    fun buffersReadSkipAndDecode() {
        // "héllo" takes six UTF-8 bytes, because é needs two (asserted at the end of the test).
        val hello = "héllo".stringToBytes()
        val buffer = a_2().write(hello)
        assertEquals("héllo", buffer.readString())

        buffer.write(hello)
        // Skipping 3 bytes consumes h and both bytes of é, which leaves "llo".
        assertEquals(3L, buffer.skipBytes(3))
        assertEquals("llo", buffer.readString())

        buffer.write(hello)
        // The 3 bytes read through the view are consumed from the buffer, as the "llo" that
        // follows shows.
        buffer.readByteBuffer { it.get(ByteArray(3)) }
        assertEquals("llo", buffer.readString())
        // The buffer is now empty, and readByteBuffer on it is expected to throw
        // IllegalArgumentException.
        assertTrue(runCatching { buffer.readByteBuffer { } }.exceptionOrNull() is IllegalArgumentException)

        buffer.write(hello)
        val into = ByteArray(10)
        // Asking for up to 10 bytes returns only the 6 present; the next call on the empty buffer
        // returns 0.
        assertEquals(hello.size, buffer.readAtMostTo(into, 0, 10))
        assertEquals(0, buffer.readAtMostTo(into, 0, 10))
        assertArrayEquals(hello, into.copyOf(hello.size))

        assertEquals(2, "é".stringToBytes().size)
        assertEquals("é", a_2().write(byteArrayOf(0xE9.toByte())).readString(Charsets.ISO_8859_1))
    }

    @Test
    fun textContentUsesItsCharsetAndOnlyNoContentIsEmpty() {
        // With no charset parameter, "é" counts 2 bytes (UTF-8); with ISO-8859-1 it counts 1.
        assertEquals(2L, TextContent("é", ContentType("text", "plain")).contentLength)
        assertEquals(1L, TextContent("é", ContentType("text", "plain", mapOf("charset" to "ISO-8859-1"))).contentLength)

        val none = object : OutgoingContent.NoContent() {}
        assertTrue(none.isEmpty())
        assertTrue(object : OutgoingContent.DelegatingContent() { init { delegate = none } }.isEmpty())
        // Emptiness goes by kind, not length: a body of zero bytes still counts as content.
        assertFalse(object : OutgoingContent.ByteArrayContent() { override val bytes = ByteArray(0) }.isEmpty())
    }
}
