// Stand-ins for the payment SDK's authorizations (billing SDK, AAR only): a tokenization key, or a
// client token with its authorization fingerprint.
package analytics

open class Authorization(val rawValue: String)

class ClientToken(rawValue: String, val authorizationFingerprint: String) : Authorization(rawValue)
