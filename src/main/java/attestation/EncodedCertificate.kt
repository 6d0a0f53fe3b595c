/*
 * Carries an encoded certificate string; not a data class, so equality is by reference.
 */
package attestation

class EncodedCertificate (
    val value: String
)
