/*
 * Decides whether a device falls in a gray release by hashing the UTF-8 bytes of its id with
 * 32-bit murmur3 and seed zero, then mapping the hash to one of 10000 buckets.
 */
package app.bundle

/** Gray-release bucket of a device: murmur3-32 of its id, in ten-thousandths. */
object MurmurHash {
    fun isInRollout(deviceId: String, ratio: Double): Boolean {
        // The mask reads the hash as unsigned, so the remainder stays in 0..9999; a hash of
        // 123456789 gives bucket 6789.
        val bucket = (murmur3(deviceId.toByteArray()).toLong() and 0xffffffffL) % 10000
        // Bucket 6789 becomes 0.6789, which is inside for ratio 0.7 and outside for 0.6; ratio 0
        // admits no device and ratio 1 admits every device.
        return bucket / 10000.0 < ratio
    }

    private fun murmur3(data: ByteArray, seed: Int = 0): Int {
        val c1 = -0x3361d2af
        val c2 = 0x1b873593
        var h = seed
        val blocks = data.size / 4
        for (i in 0 until blocks) {
            var k = (data[4 * i].toInt() and 0xff) or ((data[4 * i + 1].toInt() and 0xff) shl 8) or
                ((data[4 * i + 2].toInt() and 0xff) shl 16) or ((data[4 * i + 3].toInt() and 0xff) shl 24)
            k *= c1; k = Integer.rotateLeft(k, 15); k *= c2
            h = h xor k; h = Integer.rotateLeft(h, 13); h = h * 5 + -0x19ab949c
        }
        var k = 0
        val tail = blocks * 4
        // The one to three bytes after the last whole block are mixed in little-endian order.
        when (data.size and 3) {
            3 -> { k = k xor ((data[tail + 2].toInt() and 0xff) shl 16); k = k xor ((data[tail + 1].toInt() and 0xff) shl 8); k = k xor (data[tail].toInt() and 0xff) }
            2 -> { k = k xor ((data[tail + 1].toInt() and 0xff) shl 8); k = k xor (data[tail].toInt() and 0xff) }
            1 -> k = k xor (data[tail].toInt() and 0xff)
        }
        if (k != 0) { k *= c1; k = Integer.rotateLeft(k, 15); k *= c2; h = h xor k }
        // Mixing in the length keeps inputs apart that differ only by trailing zero bytes, such as
        // an empty array and a single zero byte.
        h = h xor data.size
        h = h xor (h ushr 16); h *= -0x7a143595; h = h xor (h ushr 13); h *= -0x3d4d51cb; h = h xor (h ushr 16)
        return h
    }
}
