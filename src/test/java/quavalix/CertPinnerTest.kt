/*
 * Tests CertPinner's host-routing trust manager, its host matching, and the socket factory that
 * records which host a socket was made for. init must run before sslSocketFactory or trustManager
 * is read, so each test that reads them calls it first. The last test reads currentHost and then
 * clears it, so the recorded name does not carry over.
 */
package quavalix

import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.ServerSocket
import java.security.cert.CertificateException
import javax.net.ssl.SSLContext
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CertPinnerTest {
    @Test
    fun pinnedHostRefusesAChainFromAnUnbundledCa() {
        CertPinner.init(RuntimeEnvironment.getApplication())
        assertNotNull(CertPinner.sslSocketFactory)
        val tm = CertPinner.trustManager
        assertTrue(tm is HostRoutingTrustManager)

        // A newly made CA that no bundled file contains signs a leaf for x.amazonaws.com, a pinned
        // host. The check must throw CertificateException even though the chain itself is well
        // formed.
        val ca = HeldCertificate.Builder().certificateAuthority(0).commonName("Test CA").build()
        val leaf = HeldCertificate.Builder().signedBy(ca).addSubjectAlternativeName("x.amazonaws.com").build()
        // The engine is passed so that the check can see the peer host name x.amazonaws.com.
        val engine = SSLContext.getDefault().createSSLEngine("x.amazonaws.com", 443)
        assertThrows(CertificateException::class.java) {
            (tm as HostRoutingTrustManager).checkServerTrusted(arrayOf(leaf.certificate, ca.certificate), "RSA", engine)
        }
    }

    @Test
    fun hostMatching() {
        CertPinner.init(RuntimeEnvironment.getApplication())
        // s3.amazonaws.com counts as pinned but the bare amazonaws.com does not, and neither does
        // an unrelated host or blank input.
        assertTrue(CertPinner.isPinnedHost("s3.amazonaws.com"))
        assertTrue(CertPinner.isPinnedHost("a.first-studio.example"))
        assertFalse(CertPinner.isPinnedHost("amazonaws.com"))
        assertFalse(CertPinner.isPinnedHost("example.org"))
        assertFalse(CertPinner.isPinnedHost(" "))
        // A domain added at run time matches both itself and its subdomains.
        CertPinner.addPinnedDomains(setOf("pay.example"))
        assertTrue(CertPinner.isPinnedHost("pay.example"))
        assertTrue(CertPinner.isPinnedHost("x.pay.example"))
        // With pinning off, no host counts as pinned, added ones included. The flag is shared
        // across tests, so finally turns it back on.
        CertPinner.pinningEnabled = false
        try {
            assertFalse(CertPinner.isPinnedHost("s3.amazonaws.com"))
            assertFalse(CertPinner.isPinnedHost("pay.example"))
        } finally {
            CertPinner.pinningEnabled = true
        }
    }

    @Test
    fun socketToAResolvedPinnedHostRecordsItsName() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val address = InetAddress.getByAddress("x.amazonaws.com", InetAddress.getLoopbackAddress().address)
            // The server listens on a free loopback port with a backlog of 1; the socket only
            // needs to connect, and is closed at once.
            PinningSocketFactory(SSLContext.getDefault().socketFactory).createSocket(address, server.localPort).close()
        }
        assertEquals("x.amazonaws.com", CertPinner.currentHost.get())
        CertPinner.currentHost.remove()
    }
}
