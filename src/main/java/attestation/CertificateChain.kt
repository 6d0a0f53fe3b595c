/*
 * Wraps an ArrayList of unspecified element type; equality compares the list.
 */
package attestation

data class CertificateChain(val value: ArrayList<*>)
