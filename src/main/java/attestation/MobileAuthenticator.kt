/*
 * Authenticates the device and reports its state through CertificateProvider. requestCertificate
 * calls awaitCertificate, which lets concurrent callers share one in-flight Deferred. That
 * Deferred runs runAuthentication, which retries authenticate under a per-try timeout.
 * authenticate builds a CSR from the KeysStore key, asks AttestationClient for the challenge, the
 * certificate and the token, stores the certificate and sets authenticated. Tokens are published
 * on tokenFlow, which statusFlow returns.
 */
package attestation

import android.os.Build
import app.core.HexFormatter
import app.core.ObservableValue
import app.core.ScopeFactory
import app.network.HttpClient
import app.network.MtlsConfigurator
import app.network.NetworkConfig
import app.network.RequestQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Authenticator used to authenticate a mobile device.
 */
class MobileAuthenticator(
    private val authenticatorSerialScope: CoroutineScope,
    private val authServerClient: AttestationClient,
    private val keysStore: KeysStore,
) : CertificateProvider {

    /**
     * The same scope serialises awaitCertificate and also runs the client's request jobs.
     */
    constructor(
        networkHelper: RequestQueue,
        coroutineScope: CoroutineScope = ScopeFactory.namedScope("FTRMobileAuthenticator"),
    ) : this(
        coroutineScope,
        AttestationClient(networkHelper, coroutineScope),
        KeysStore()
    )

    /**
     * Builds a RequestQueue whose HTTP client presents clientCertificate for mutual TLS.
     */
    constructor(
        networkConfiguration: NetworkConfig,
        clientCertificate: ByteArray,
    ) : this(
        RequestQueue(
            networkConfiguration,
            HttpClient(MtlsConnectionFactory(MtlsConfigurator(clientCertificate)))
        )
    )

    /**
     * Holds the latest run, so that new callers await a run that has not completed instead of
     * starting another.
     */
    private var job: Deferred<Result<X509Certificate>>? = null
    /**
     * Fixed at construction: below API level M, every run fails at once with
     * AuthenticationException.Disabled.
     */
    private val supported: Boolean = DeviceInfo.sdkLevel() >= Build.VERSION_CODES.M
    private val tokenFlow = ObservableValue<String?>(null)
    internal var authenticated = false
    internal var inProgress = false
    /**
     * With 2, runAuthentication makes three tries in all, which is up to 15 minutes at the default
     * five-minute limit per try.
     */
    internal var retryCount = 2
    internal var timeoutMillis = TimeUnit.MINUTES.toMillis(5)

    override fun isAvailable(): Boolean {
        return authenticated
    }

    override fun statusFlow(): ObservableValue<String?> {
        return tokenFlow
    }

    override fun isEnabled(): Boolean {
        return inProgress
    }

    override fun isReady(): Boolean {
        return supported
    }

    override fun requestCertificate(
        params: AuthenticationParams,
        onSuccess: (X509Certificate) -> Unit,
        onFailure: (Throwable?) -> Unit,
        `finally`: () -> Unit,
    ) {
        // finally follows exactly one call to either onSuccess or onFailure.
        ScopeFactory.defaultScope().launch {
            val result = awaitCertificate(params)
            if (result.isSuccess) {
                val certificate = result.getOrThrow()
                // A returned certificate that CertificateUtils rejects is still a failure, and its
                // encoded form goes into the failure message.
                if (CertificateUtils.isValid(certificate)) {
                    onSuccess(certificate)
                } else {
                    onFailure(
                        Throwable("Authentication failure because server returned certificate which is invalid, " +
                            "certificate: ${CertificateUtils.encode(certificate)}")
                    )
                }
                `finally`()
            }
            result.exceptionOrNull()?.let {
                onFailure(it)
                `finally`()
            }
        }
    }

    override suspend fun awaitCertificate(params: AuthenticationParams): Result<X509Certificate> {
        // Every caller switches to the serial scope's context before it reads or replaces job.
        return withContext(authenticatorSerialScope.coroutineContext) {
            // Reuse a running authentication instead of starting a second one
            job?.apply {
                if (!isCompleted) {
                    return@withContext job!!.await()
                }
            }

            // An earlier run that has completed, whether it succeeded or failed, is replaced by a
            // fresh run.
            job = async {
                runAuthentication(params)
            }
            job!!.await()
        }
    }

    /**
     * Makes (or reuses) the device key, asks for the attestation challenge, sends a CSR for the key,
     * keeps the issued certificate and publishes the auth token. A failed try is repeated up to
     * retryCount times, each try bounded by timeoutMillis.
     */
    private suspend fun runAuthentication(params: AuthenticationParams): Result<X509Certificate> {
        if (!supported) {
            return Result.failure(AuthenticationException.Disabled)
        }
        // Set for the whole retry loop and cleared in finally, so isEnabled is true only while a
        // run is under way.
        inProgress = true
        try {
            // This failure is returned unchanged if the loop never runs, as when retryCount is
            // negative.
            var result: Result<X509Certificate> = Result.failure(TimeoutException("Authentication timed out"))
            for (attempt in 0..retryCount) {
                result = runCatching {
                    // A null from withTimeoutOrNull means the try ran out of time and becomes a
                    // TimeoutException; runCatching catches this and any other exception, and the
                    // loop tries again until a try succeeds.
                    withTimeoutOrNull(timeoutMillis) { authenticate(params) }
                        ?: throw TimeoutException("Authentication timed out")
                }
                if (result.isSuccess) break
            }
            return result
        } finally {
            inProgress = false
        }
    }

    private suspend fun authenticate(params: AuthenticationParams): X509Certificate {
        val keyPair = keysStore.getOrCreateKeyPair()
        val names = CertificateRequestBuilder().apply {
            stringSlotA = params.altName
            stringSlotB = params.commonName
            stringSlotC = params.email
            stringSlotD = params.organizationUnitName
            stringSlotE = params.organizationName
            stringSlotF = params.localityName
            stringSlotG = params.stateOrProvince
            stringSlotH = params.countryName
        }
        val encoder = CertificateEncoder()
        encoder.keyPair = keyPair
        encoder.version = 1
        val certRequest = encoder.setSubject(names).build()

        // The key's serial number: the first 8 bytes of the SHA-256 of its public key, in hex.
        val serialNumber = MessageDigest.getInstance("SHA-256").digest(keyPair.public.encoded)
            .take(8).joinToString("", transform = HexFormatter)
        // Only success matters here, because a thrown error ends this try and lets
        // runAuthentication retry.
        authServerClient.requestAttestationChallenge(params.userId, serialNumber)

        // Software keys carry no platform attestation chain.
        val certificate = authServerClient.requestAttestation(
            params.userId, params.siteId, certRequest, CertificateChain(arrayListOf<String>())
        ).certificate
        // The certificate is stored before it is validated, so KeysStore keeps it even when
        // isValid rejects it.
        keysStore.certificate = certificate
        authenticated = CertificateUtils.isValid(certificate)

        // A failed token request is swallowed: the certificate is still returned, and tokenFlow
        // keeps its last value.
        runCatching { authServerClient.requestAuthToken(params.userId, params.siteId, certificate) }
            .onSuccess { tokenFlow.post(it.token) }
        return certificate
    }
}
