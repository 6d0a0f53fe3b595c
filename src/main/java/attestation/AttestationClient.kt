/*
 * Sends the three back-end calls used in device attestation: a challenge lookup, a certificate
 * signing request with its chain, and an auth-token request. Each method wraps one request in a
 * JobFactory job that has no retries and a five-second limit and runs on the injected scope. It
 * then turns the raw reply into a typed holder, so any failure reaches the caller as an exception.
 */
package attestation

import app.core.AppInfo
import app.core.getRequest
import app.core.postRequest
import app.jobs.Job
import app.jobs.JobFactory
import app.jobs.runAsync
import app.network.NetworkHeaders
import app.network.RequestQueue
import kotlinx.coroutines.CoroutineScope
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

class AttestationClient(
    private val networkHelper: RequestQueue,
    private val coroutineScope: CoroutineScope
) {

    companion object {
        /**
         * 5 seconds, or 5000 ms, is the time limit handed to JobFactory for every request made
         * here.
         */
        private val TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(5)

        /** Base URL of the attestation back end. */
        @JvmStatic
        var apiHost = "https://cdn14.vendor.example"
    }

    /**
     * Posts the CSR and certificate chain for the given user and site, and parses the reply into a
     * CertificateResponse.
     */
    suspend fun requestAttestation(
        mobileUID: String,
        siteId: String,
        certRequest: EncodedCertificate,
        certChain: CertificateChain
    ): CertificateResponse {
        val job = JobFactory.create(
            Job.Builder<CertificateResponse>().withTag("dispatchAttestation").withScope(coroutineScope),
            TIMEOUT_MILLIS
        )
            .withRetryCount(0)
            .withSuspendExecutable {
                val request = JSONObject()
                request.put("mobileUID", mobileUID)
                request.put("siteId", siteId)
                val data = JSONObject()
                data.put("certReq", certRequest.value)
                val certificates = JSONArray()
                // The chain is sent in the reverse of its stored order: a stored [a, b, c] goes
                // out as [c, b, a].
                certChain.value.reversed().forEach { certificates.put(it) }
                data.put("certificateChain", certificates)
                request.put("data", data)
                // The site id is sent as a header together with the app id from AppInfo.
                val headers = NetworkHeaders.of(
                    mapOf("x-forter-siteid" to siteId, "x-forter-nativeapp" to AppInfo.nativeAppId())
                )
                networkHelper.postRequest("$apiHost/attest/android", request, headers)
                    .run { CertificateResponse(this) }
            }.build()
        // runAsync yields a Result, and getOrThrow rethrows a failed request or a timeout to the
        // caller.
        return job.runAsync().getOrThrow()
    }

    suspend fun requestAuthToken(
        mobileUID: String,
        siteId: String,
        certificate: X509Certificate
    ): AuthTokenResponse {
        val job = JobFactory.create(Job.Builder<AuthTokenResponse>().withTag("getAuthToken"), TIMEOUT_MILLIS)
            .withRetryCount(0)
            .withSuspendExecutable {
                val request = JSONObject()
                request.put("mobileUID", mobileUID)
                // The certificate is sent in the text form produced by CertificateUtils.encode.
                request.put("cert", CertificateUtils.encode(certificate))
                val headers = NetworkHeaders.of(
                    mapOf("x-forter-siteid" to siteId, "x-forter-nativeapp" to AppInfo.nativeAppId())
                )
                networkHelper.postRequest("$apiHost/auth", request, headers)
                    .run { AuthTokenResponse(this) }
            }
            .withScope(coroutineScope)
            .build()
        return job.runAsync().getOrThrow()
    }

    /**
     * Fetches the challenge with a GET whose query parameters are the user id as u and the key
     * serial number as sn.
     */
    suspend fun requestAttestationChallenge(uid: String, serialNumber: String): ResponseStringHolder {
        val job = JobFactory.create(Job.Builder<ResponseStringHolder>().withTag("getAttestationChallenge"), TIMEOUT_MILLIS)
            .withRetryCount(0)
            .withSuspendExecutable {
                val params = mapOf("u" to uid, "sn" to serialNumber)
                networkHelper.getRequest("$apiHost/attest", params)
                    .run { ResponseStringHolder(this) }
            }
            .withScope(coroutineScope)
            .build()
        return job.runAsync().getOrThrow()
    }
}
