package attestation

/**
 * The subject name fields of a CSR: A alternative name, B common name, C email, D organizational
 * unit, E organization, F locality, G state or province, H country (OIDs in Asn1Oids).
 */
class CertificateRequestBuilder {
    var stringSlotA: String? = null
    var stringSlotB: String? = null
    var stringSlotC: String? = null
    var stringSlotD: String? = null
    var stringSlotE: String? = null
    var stringSlotF: String? = null
    var stringSlotG: String? = null
    var stringSlotH: String? = null

    companion object {
        /**
         * Appends one relative distinguished name, SET { SEQUENCE { oid, string } }. Tag 1 writes a
         * UTF8String, 2 a PrintableString, 3 an IA5String.
         */
        fun appendEncodedValue(oid: ByteArray, value: String, out: ArrayList<Byte>, tag: Int) {
            val text = value.toByteArray(if (tag == 1) Charsets.UTF_8 else Charsets.US_ASCII)
            val string = ArrayList<Byte>()
            string.add(
                when (tag) {
                    2 -> 0x13
                    3 -> 0x16
                    else -> 0x0c
                }.toByte()
            )
            DerWriter.writeLength(text.size, string)
            string.addAll(text.asList())

            val sequence = ArrayList<Byte>()
            sequence.add(0x30)
            DerWriter.writeLength(oid.size + string.size, sequence)
            sequence.addAll(oid.asList())
            sequence.addAll(string)

            out.add(0x31)
            DerWriter.writeLength(sequence.size, out)
            out.addAll(sequence)
        }
    }
}
