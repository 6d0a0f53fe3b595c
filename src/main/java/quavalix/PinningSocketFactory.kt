/*
 * Wraps another SSL socket factory and, in each createSocket overload, stores the target host in
 * CertPinner.currentHost on the calling thread before delegating. PinnedTrustManager then reads
 * that host during the handshake to choose a trust manager. Cipher suite lists come straight from
 * the delegate.
 */
package quavalix

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocketFactory

internal class PinningSocketFactory(
    private val delegate: SSLSocketFactory,
) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(host: String, port: Int): Socket {
        CertPinner.currentHost.set(host)
        return delegate.createSocket(host, port)
    }

    override fun createSocket(
        host: String,
        port: Int,
        localHost: InetAddress,
        localPort: Int,
    ): Socket {
        CertPinner.currentHost.set(host)
        return delegate.createSocket(host, port, localHost, localPort)
    }

    /**
     * For an address built from an IP alone, hostName can perform a reverse lookup; whatever
     * string results is what isPinnedHost compares against the domains.
     */
    override fun createSocket(host: InetAddress, port: Int): Socket {
        // Stores the host name, falling back to the textual IP.
        CertPinner.currentHost.set(host.hostName ?: host.hostAddress)
        return delegate.createSocket(host, port)
    }

    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int,
    ): Socket {
        CertPinner.currentHost.set(address.hostName ?: address.hostAddress)
        return delegate.createSocket(address, port, localAddress, localPort)
    }

    /**
     * Layers TLS over an already connected socket; the given host is recorded for the handshake
     * that follows.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        CertPinner.currentHost.set(host)
        return delegate.createSocket(s, host, port, autoClose)
    }
}
