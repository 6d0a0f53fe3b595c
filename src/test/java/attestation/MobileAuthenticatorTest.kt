/*
 * Tests MobileAuthenticator against a local HTTPS MockWebServer with three endpoints: /attest,
 * queried with the user id, /attest/android, which receives a JSON body carrying the CSR, and
 * /auth, whose body becomes the status token. The dispatcher records every request, counts
 * attestation posts and answers each attestation by signing the posted CSR with a test CA. Tests
 * change attestStatus and certLifetimeMillis, which the server thread reads, to force a failed
 * post or an expired certificate. The queue allows no retries, so every failure shows up on the
 * first attempt.
 */
package attestation

import android.util.Base64
import app.network.ConnectionFactory
import app.network.HttpClient
import app.network.RequestConfig
import app.network.RequestQueue
import java.math.BigInteger
import java.net.InetAddress
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MobileAuthenticatorTest {
    private val ca = HeldCertificate.Builder().certificateAuthority(0).build()
    private val serverCert = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
    private val server = MockWebServer()
    private val requests = Collections.synchronizedList(mutableListOf<RecordedRequest>())
    private val attestPosts = AtomicInteger()
    @Volatile private var attestStatus = 200
    @Volatile private var certLifetimeMillis = TimeUnit.DAYS.toMillis(1)
    private lateinit var queue: RequestQueue

    @Before
    fun setUp() {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(serverCert).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                return when (request.requestUrl!!.encodedPath) {
                    "/attest" -> MockResponse().setBody("challenge-1")
                    "/auth" -> MockResponse().setBody("token-1")
                    "/attest/android" -> {
                        attestPosts.incrementAndGet()
                        // The 300 ms delay keeps the first attestation in flight long enough for a
                        // concurrent caller to overlap with it.
                        Thread.sleep(300)
                        if (attestStatus != 200) return MockResponse().setResponseCode(attestStatus)
                        // The body is read from a clone so the recorded request keeps its body for
                        // later assertions.
                        val certReq = JSONObject(request.body.clone().readUtf8()).getJSONObject("data").getString("certReq")
                        MockResponse().setBody(issue(certReq))
                    }
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The attestation client is pointed at this server's random port.
        AttestationClient.apiHost = "https://127.0.0.1:${server.port}"

        val trusted = HandshakeCertificates.Builder().addTrustedCertificate(serverCert.certificate).build()
        val factory = object : ConnectionFactory() {
            override fun openConnection(url: String): HttpsURLConnection =
                super.openConnection(url).apply { sslSocketFactory = trusted.sslSocketFactory() }
        }
        // Zero retries keeps the 500 case to a single attestation post.
        queue = RequestQueue(object : RequestConfig() { override fun getMaxRetries() = 0 }, HttpClient(factory))
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /** The test CA's certificate over the CSR's public key, in Base64. */
    private fun issue(certReq: String): String {
        val csr = JcaPKCS10CertificationRequest(Base64.decode(certReq, Base64.DEFAULT))
        val now = System.currentTimeMillis()
        // Validity starts two days back and lasts certLifetimeMillis: with 3 days the certificate
        // is still valid for about one more day, with 1 day it expired about a day ago.
        val holder = JcaX509v3CertificateBuilder(
            X500Name(ca.certificate.subjectX500Principal.name), BigInteger.valueOf(now),
            Date(now - TimeUnit.DAYS.toMillis(2)), Date(now - TimeUnit.DAYS.toMillis(2) + certLifetimeMillis),
            X500Name("CN=device"), csr.publicKey
        ).build(JcaContentSignerBuilder("SHA256withECDSA").build(ca.keyPair.private))
        return Base64.encodeToString(JcaX509CertificateConverter().getCertificate(holder).encoded, Base64.NO_WRAP)
    }

    @Test
    fun authenticatesThroughChallengeAttestationAndToken() {
        // Three days from a start two days back leaves the certificate valid now.
        certLifetimeMillis = TimeUnit.DAYS.toMillis(3)
        val authenticator = MobileAuthenticator(queue)
        val result = runBlocking { authenticator.awaitCertificate(AuthenticationParams("u1", "site")) }

        val certificate = result.getOrThrow()
        // The issued certificate must carry the public key KeysStore holds and verify against the
        // CA key; verify throws on a mismatch.
        assertEquals(KeysStore().keyPair!!.public, certificate.publicKey)
        certificate.verify(ca.keyPair.public)
        assertTrue(authenticator.isAvailable())
        // The status flow ends on the /auth body, token-1.
        assertEquals("token-1", authenticator.statusFlow().value)

        val challenge = requests.first { it.requestUrl!!.encodedPath == "/attest" }
        assertEquals("u1", challenge.requestUrl!!.queryParameter("u"))
        val attest = requests.first { it.requestUrl!!.encodedPath == "/attest/android" }
        // The site id is expected both as a request header and in the JSON body next to mobileUID.
        assertEquals("site", attest.getHeader("x-forter-siteid"))
        val body = JSONObject(attest.body.clone().readUtf8())
        assertEquals("u1", body.getString("mobileUID"))
        assertEquals("site", body.getString("siteId"))
        assertTrue(body.getJSONObject("data").getString("certReq").isNotEmpty())
    }

    @Test
    fun concurrentCallersShareOneAuthentication() {
        certLifetimeMillis = TimeUnit.DAYS.toMillis(3)
        val authenticator = MobileAuthenticator(queue)
        val params = AuthenticationParams("u1", "site")
        val (first, second) = runBlocking {
            // Both calls run on the Default pool so they overlap; a single attestation post with
            // equal certificates shows the two calls shared one authentication.
            val a = async(Dispatchers.Default) { authenticator.awaitCertificate(params) }
            val b = async(Dispatchers.Default) { authenticator.awaitCertificate(params) }
            a.await() to b.await()
        }
        assertEquals(1, attestPosts.get())
        assertEquals(first.getOrThrow(), second.getOrThrow())
    }

    @Test
    fun failedOrInvalidCertificateIsReportedAsFailure() {
        // A 500 on the attestation post fails the whole authentication and leaves the
        // authenticator unavailable.
        attestStatus = 500
        val failing = MobileAuthenticator(queue)
        val failed = runBlocking { failing.awaitCertificate(AuthenticationParams("u1", "site")) }
        assertTrue(failed.isFailure)
        assertFalse(failing.isAvailable())

        attestStatus = 200
        // A one-day lifetime from a start two days back yields a certificate that has already
        // expired, which must be reported as a failure.
        certLifetimeMillis = TimeUnit.DAYS.toMillis(1)
        val expired = MobileAuthenticator(queue)
        val successes = AtomicInteger()
        val failures = mutableListOf<Throwable?>()
        val finished = CountDownLatch(1)
        val finallyCalls = AtomicInteger()
        // Callback form of the same flow, taking a success, a failure and a finally callback in
        // that order.
        expired.requestCertificate(AuthenticationParams("u1", "site"),
            { _: X509Certificate -> successes.incrementAndGet() },
            { failures.add(it) },
            { finallyCalls.incrementAndGet(); finished.countDown() })
        assertTrue(finished.await(20, TimeUnit.SECONDS))
        // A short wait after the finally callback gives any extra callback time to be counted
        // before the asserts.
        Thread.sleep(100)
        assertEquals(0, successes.get())
        assertEquals(1, failures.size)
        // Exactly one failure and one finally call, with no success.
        assertEquals(1, finallyCalls.get())
        assertFalse(expired.isAvailable())
    }
}
