package attestation

import android.util.Base64
import app.network.HttpResponse
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * The issued device certificate: a successful answer's body is its DER encoding in Base64, the form
 * CertificateUtils.encode gives. Any other answer throws.
 */
class CertificateResponse(response: HttpResponse) {
    val certificate: X509Certificate = CertificateFactory.getInstance("X.509")
        .generateCertificate(Base64.decode(successBody(response), Base64.DEFAULT).inputStream()) as X509Certificate
}
