/*
 * Opens HTTPS connections through the base ConnectionFactory. When the configurator's sslContext
 * is non-null, each connection gets an SslSocketFactory wrapping it; otherwise the default factory
 * stays.
 */
package attestation

import app.network.ConnectionFactory
import app.network.MtlsConfigurator
import app.network.SslSocketFactory
import javax.net.ssl.HttpsURLConnection

class MtlsConnectionFactory(val mtlsConfigurator: MtlsConfigurator) : ConnectionFactory() {
    override fun openConnection(url: String): HttpsURLConnection {
        val connection = super.openConnection(url)

        mtlsConfigurator.sslContext?.let {
            connection.sslSocketFactory = SslSocketFactory(it)
        }

        return connection
    }
}
