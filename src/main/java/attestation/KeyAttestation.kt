package attestation

import java.security.Signature
import java.security.cert.Certificate

/** Signs with the device key of KeysStore and hands out the certificate issued for it. */
class KeyAttestation {
    private val keysStore = KeysStore()

    /** A SHA256withECDSA signer ready for update/sign, or null while there is no device key. */
    fun getSigner(): Signature? {
        val keyPair = keysStore.keyPair ?: return null
        return Signature.getInstance("SHA256withECDSA").apply { initSign(keyPair.private) }
    }

    fun getCertificate(): Certificate? = keysStore.certificate

    /** Drops the key, so the next authentication makes a new one. */
    fun reset() {
        keysStore.delete()
    }
}
