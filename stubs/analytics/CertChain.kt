// Stand-in for the payment SDK's merchant configuration (billing SDK, AAR only), which the analytics
// code passes through to the device inspector. Not the CertChain of com.solretix.challenge or
// sdk.events.
package analytics

class CertChain(val environment: String?, val merchantId: String?)
