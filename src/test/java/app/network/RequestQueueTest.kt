/*
 * Tests RequestQueue and HttpClient over HTTPS against a local MockWebServer with a certificate
 * made for the test. The connection factory wraps the default one so it trusts that certificate,
 * and the config allows one retry with a 10 ms delay. send enqueues a GetRequest whose callback
 * feeds a blocking queue, waits for one answer and then checks that no second answer follows. The
 * suspend helpers getRequest and postRequest are checked for query encoding and gzip bodies.
 */
package app.network

import app.core.getRequest
import app.core.postRequest
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import requests.GetRequest
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class RequestQueueTest {
    private val server = MockWebServer()
    private val cert = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
    private val client = HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate).build()
    private val config = object : RequestConfig() {
        override fun getMaxRetries() = 1
        override fun getRetryDelay() = 10L
    }
    private val factory = object : ConnectionFactory() {
        override fun openConnection(url: String): HttpsURLConnection = super.openConnection(url).apply {
            sslSocketFactory = client.sslSocketFactory()
            setHostnameVerifier { _, _ -> true }
        }
    }
    private val queue = RequestQueue(config, HttpClient(factory))
    private val responses = LinkedBlockingQueue<HttpResponse>()

    @Before
    fun setUp() {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false)
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun send(queue: RequestQueue, path: String): HttpResponse {
        queue.add(GetRequest(server.url(path).toString()) { _, r -> responses.add(r) })
        val response = responses.poll(10, TimeUnit.SECONDS)!!
        // Waiting 50 ms and then finding the queue empty shows the callback ran only once, even
        // after a retry.
        Thread.sleep(50)
        assertEquals(null, responses.poll())
        return response
    }

    @Test
    fun retriesAFailedAnswerThenDeliversOnce() {
        // A 500 followed by a 200: with one retry the caller sees only the 200, and the queue ends
        // with no active requests.
        server.enqueue(MockResponse().setResponseCode(500).setBody("fail"))
        server.enqueue(MockResponse().setBody("ok"))
        val response = send(queue, "/a")
        assertEquals(200, response.statusCode)
        assertEquals("ok", response.body)
        assertEquals(0, queue.activeRequestCount)
    }

    @Test
    fun suspendHelpersSendQueryAndGzippedBody() = runBlocking {
        server.enqueue(MockResponse().setBody("got"))
        assertEquals("got", queue.getRequest(server.url("/q").toString(), mapOf("u" to "1")).body)
        // The query map is appended to the URL, here as u=1.
        assertEquals("/q?u=1", server.takeRequest().path)

        server.enqueue(MockResponse().setBody("posted"))
        val json = JSONObject().put("k", "v")
        // With a Content-Encoding gzip header the helper compresses the JSON body; the server side
        // decompresses it to compare with the original text.
        val response = queue.postRequest(server.url("/p").toString(), json, mapOf("Content-Encoding" to "gzip"))
        assertEquals("posted", response.body)
        val sent = GZIPInputStream(server.takeRequest().body.inputStream()).readBytes().decodeToString()
        assertEquals(json.toString(), sent)
    }

    @Test
    fun errorsReachTheCallback() {
        server.enqueue(MockResponse().setResponseCode(500).setBody("fail"))
        // Two 500s use up the first try and the one retry, so the last 500 is delivered and the
        // server saw two requests.
        server.enqueue(MockResponse().setResponseCode(500).setBody("fail"))
        assertEquals(500, send(queue, "/b").statusCode)
        assertEquals(2, server.requestCount)

        val failing = RequestQueue(config, HttpClient(object : ConnectionFactory() {
            // A factory that throws before connecting yields a status of -1, and the request still
            // leaves the active count.
            override fun openConnection(url: String): HttpsURLConnection = throw IOException("down")
        }))
        assertEquals(-1, send(failing, "/c").statusCode)
        assertEquals(0, failing.activeRequestCount)
    }
}
