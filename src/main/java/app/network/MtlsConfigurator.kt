package app.network

import java.io.ByteArrayInputStream
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** TLS context that presents a PKCS12 client certificate (no password); null when it cannot be read. */
class MtlsConfigurator(clientCertificate: ByteArray) {
    val sslContext: SSLContext? = runCatching {
        val keyStore = KeyStore.getInstance("PKCS12")
        keyStore.load(ByteArrayInputStream(clientCertificate), CharArray(0))
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, CharArray(0)) }.keyManagers
        SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
    }.getOrNull()
}
