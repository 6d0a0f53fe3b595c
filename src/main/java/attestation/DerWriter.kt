package attestation

/** DER length octets. */
object DerWriter {
    fun writeLength(len: Int, out: ArrayList<Byte>) {
        if (len < 0x80) {
            out.add(len.toByte())
            return
        }
        var count = 0
        var rest = len
        while (rest != 0) {
            count++
            rest = rest ushr 8
        }
        out.add((0x80 or count).toByte())
        for (i in count - 1 downTo 0) {
            out.add((len ushr (8 * i)).toByte())
        }
    }
}
