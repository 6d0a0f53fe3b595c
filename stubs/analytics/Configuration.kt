// Stand-in for the payment SDK's merchant configuration (billing SDK, AAR only), which the analytics
// code passes through to the device inspector.
package analytics

class Configuration(val environment: String?, val merchantId: String?)
