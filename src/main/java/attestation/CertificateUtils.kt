package attestation

import android.util.Base64
import java.security.cert.X509Certificate

object CertificateUtils {
    /** Base64 of the certificate's DER encoding, on one line. */
    fun encode(certificate: X509Certificate): String =
        Base64.encodeToString(certificate.encoded, Base64.NO_WRAP)

    /** True while the current time lies within the certificate's validity period. */
    fun isValid(certificate: X509Certificate): Boolean =
        runCatching { certificate.checkValidity() }.isSuccess
}
