package attestation

import app.network.HttpResponse
import java.io.IOException

/** The body of a successful answer (the attestation challenge); any other answer throws. */
class ResponseStringHolder(response: HttpResponse) {
    val value: String = successBody(response)
}

internal fun successBody(response: HttpResponse): String {
    if (!response.isSuccessful) {
        throw IOException("Request failed with status ${response.statusCode}: ${response.body}")
    }
    return response.body ?: ""
}
