package attestation

/** One complete DER-encoded extension of the CSR's extensionRequest. */
class Attribute(val value: ByteArray)
