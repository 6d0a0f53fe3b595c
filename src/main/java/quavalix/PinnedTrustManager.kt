/*
 * Routes server certificate checks by the host PinningSocketFactory left in currentHost on this
 * thread; client checks and accepted issuers always come from the default manager.
 */
package quavalix

import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

internal class PinnedTrustManager(
    private val pinnedTrustManager: X509TrustManager,
    private val defaultTrustManager: X509TrustManager,
) : X509TrustManager {

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        defaultTrustManager.checkClientTrusted(chain, authType)
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        val host = CertPinner.currentHost.get()
        // Clearing right after reading makes each stored host serve one check; a later check on
        // this thread without a new socket finds null and uses the default manager.
        CertPinner.currentHost.remove()

        val isPinned = CertPinner.isPinnedHost(host)

        if (isPinned) {
            pinnedTrustManager.checkServerTrusted(chain, authType)
        } else {
            defaultTrustManager.checkServerTrusted(chain, authType)
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return defaultTrustManager.acceptedIssuers
    }
}
