package attestation

import app.core.ObservableValue
import java.security.cert.X509Certificate

/** A source of the device's client certificate. */
interface CertificateProvider {
    fun isAvailable(): Boolean
    fun statusFlow(): ObservableValue<String?>
    fun isEnabled(): Boolean
    fun isReady(): Boolean
    fun requestCertificate(
        params: AuthenticationParams,
        onSuccess: (X509Certificate) -> Unit,
        onFailure: (Throwable?) -> Unit,
        `finally`: () -> Unit,
    )
    suspend fun awaitCertificate(params: AuthenticationParams): Result<X509Certificate>
}
