package attestation

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec

/**
 * The device key: one EC P-256 key pair and the certificate issued for it, kept under one alias and
 * shared by every instance in the process. The keys are software keys.
 */
class KeysStore {
    private class Entry(val keyPair: KeyPair) {
        var certificate: X509Certificate? = null
    }

    companion object {
        const val ALIAS = "device_authentication_key"
        private val entries = HashMap<String, Entry>()
    }

    val keyPair: KeyPair?
        get() = synchronized(entries) { entries[ALIAS]?.keyPair }

    var certificate: X509Certificate?
        get() = synchronized(entries) { entries[ALIAS]?.certificate }
        set(value) = synchronized(entries) { entries[ALIAS]?.certificate = value }

    fun getOrCreateKeyPair(): KeyPair = synchronized(entries) {
        entries.getOrPut(ALIAS) {
            val generator = KeyPairGenerator.getInstance("EC")
            generator.initialize(ECGenParameterSpec("secp256r1"))
            Entry(generator.generateKeyPair())
        }.keyPair
    }

    fun delete() {
        synchronized(entries) { entries.remove(ALIAS) }
    }
}
