package attestation

/**
 * Ready-encoded OID TLVs for the CSR subject slots, the extensionRequest attribute and the
 * signature algorithm identifier.
 */
object Asn1Oids {
    /** pseudonym 2.5.4.65 (the alternative name) */
    val stringSlotAOid = byteArrayOf(0x06, 0x03, 0x55, 0x04, 0x41)
    /** commonName 2.5.4.3 */
    val stringSlotBOid = byteArrayOf(0x06, 0x03, 0x55, 0x04, 0x03)
    /** emailAddress 1.2.840.113549.1.9.1 */
    val stringSlotCOid = byteArrayOf(0x06, 0x09, 0x2a, 0x86.toByte(), 0x48, 0x86.toByte(), 0xf7.toByte(), 0x0d, 0x01, 0x09, 0x01)
    /** organizationalUnitName 2.5.4.11 */
    val stringSlotDOid = byteArrayOf(0x06, 0x03, 0x55, 0x04, 0x0b)
    /** organizationName 2.5.4.10 */
    val stringSlotEOid = byteArrayOf(0x06, 0x03, 0x55, 0x04, 0x0a)
    /** localityName 2.5.4.7 */
    val stringSlotFOid = byteArrayOf(0x06, 0x03, 0x55, 0x04, 0x07)
    /** stateOrProvinceName 2.5.4.8 */
    val stringSlotGOid = byteArrayOf(0x06, 0x03, 0x55, 0x04, 0x08)
    /** countryName 2.5.4.6 */
    val stringSlotHOid = byteArrayOf(0x06, 0x03, 0x55, 0x04, 0x06)

    /** extensionRequest 1.2.840.113549.1.9.14 */
    val extensionRequestOid = byteArrayOf(0x06, 0x09, 0x2a, 0x86.toByte(), 0x48, 0x86.toByte(), 0xf7.toByte(), 0x0d, 0x01, 0x09, 0x0e)

    /** SEQUENCE { ecdsa-with-SHA256 1.2.840.10045.4.3.2 } */
    val signatureAlgorithm = byteArrayOf(0x30, 0x0a, 0x06, 0x08, 0x2a, 0x86.toByte(), 0x48, 0xce.toByte(), 0x3d, 0x04, 0x03, 0x02)
}
