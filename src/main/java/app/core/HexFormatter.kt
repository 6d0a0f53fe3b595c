/*
 * Formats one byte as two lowercase hex digits, so 10 becomes "0a".
 */
package app.core

object HexFormatter: (Byte)->String {
    override fun invoke(p1: Byte): String {
        return  String.format("%02x", p1)
    }
}
