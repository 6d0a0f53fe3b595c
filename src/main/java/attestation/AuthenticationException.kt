/*
 * Sealed authentication failures whose message is the text given to the constructor.
 */
package attestation

sealed class AuthenticationException(
    private val text: String,
) : Throwable(text) {
    object Disabled : AuthenticationException("Authentication disabled")
    override val message: String
        get() = text
}
