package attestation

import app.network.HttpResponse

/** The auth token: the body of a successful answer; any other answer throws. */
class AuthTokenResponse(response: HttpResponse) {
    val token: String = successBody(response).trim()
}
