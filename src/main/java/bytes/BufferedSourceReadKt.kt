/*
 * Because ByteBuffer.wrap shares the array returned by b(true), the amount consumed is measured by
 * how far the callback advances position, and the callback must not move it backward or past the
 * segment's limit.
 */
package bytes

import java.nio.ByteBuffer
import lj.s_2

// 以头部分段的可读字节调用 block，并跳过其读取的字节数
fun s_2.readByteBuffer(block: (ByteBuffer) -> Unit) {
    val buffer = this.buffer
    require(!buffer.exhausted()) {
        "Buffer is empty"
    }
    val segment = buffer.o()!!
    val bytes = segment.b(true)
    val position = segment.f()
    val byteBuffer = ByteBuffer.wrap(bytes, position, segment.d() - position)
    block(byteBuffer)
    // Example: position 10, and the callback moves it to 25, so 15 bytes are skipped.
    val read = byteBuffer.position() - position
    if (read != 0) {
        when {
            read < 0 -> error("Returned negative read bytes count")
            read > segment.j() -> error("Returned too many bytes")
            else -> buffer.skip(read.toLong())
        }
    }
}
