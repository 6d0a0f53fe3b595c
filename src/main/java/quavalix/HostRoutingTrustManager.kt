/*
 * Chooses a trust manager for each server certificate check: the bundled-CA manager for pinned
 * hosts and the system manager for the rest. The host comes from the socket's handshake session or
 * from the engine. Client checks, and server checks that arrive without a socket or engine, always
 * use the default manager because no host is known there. Each call passes the socket or engine on
 * whenever the chosen manager accepts it.
 */
package quavalix

import java.net.Socket
import java.security.cert.X509Certificate
import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509ExtendedTrustManager
import javax.net.ssl.X509TrustManager

internal class HostRoutingTrustManager(
    private val pinnedTrustManager: X509TrustManager,
    private val defaultTrustManager: X509TrustManager,
) : X509ExtendedTrustManager() {

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        defaultTrustManager.checkClientTrusted(chain, authType)
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        defaultTrustManager.checkServerTrusted(chain, authType)
    }

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String, socket: Socket) {
        when (defaultTrustManager) {
            is X509ExtendedTrustManager -> defaultTrustManager.checkClientTrusted(chain, authType, socket)
            else -> defaultTrustManager.checkClientTrusted(chain, authType)
        }
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String, socket: Socket) {
        // A null handshake session, or a socket that is not an SSLSocket, yields a null host,
        // which isPinnedHost treats as unpinned.
        val host = (socket as? SSLSocket)?.handshakeSession?.peerHost

        val tm: X509TrustManager = if (CertPinner.isPinnedHost(host)) {
            pinnedTrustManager
        } else {
            defaultTrustManager
        }

        when (tm) {
            is X509ExtendedTrustManager -> tm.checkServerTrusted(chain, authType, socket)
            else -> tm.checkServerTrusted(chain, authType)
        }
    }

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String, engine: SSLEngine) {
        when (defaultTrustManager) {
            is X509ExtendedTrustManager -> defaultTrustManager.checkClientTrusted(chain, authType, engine)
            else -> defaultTrustManager.checkClientTrusted(chain, authType)
        }
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String, engine: SSLEngine) {
        // A null peer host from the engine also routes to the default manager.
        val peerHost = engine.peerHost
        val tm: X509TrustManager = if (CertPinner.isPinnedHost(peerHost)) {
            pinnedTrustManager
        } else {
            defaultTrustManager
        }

        when (tm) {
            is X509ExtendedTrustManager -> tm.checkServerTrusted(chain, authType, engine)
            else -> tm.checkServerTrusted(chain, authType)
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return defaultTrustManager.acceptedIssuers
    }
}
