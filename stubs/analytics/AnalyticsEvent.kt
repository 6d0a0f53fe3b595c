// Stand-in for the payment SDK's analytics event (billing SDK, AAR only): the values one event carries.
package analytics

data class AnalyticsEvent(
    val eventName: String,
    val timestamp: Long,
    val isVaultRequest: Boolean = false,
    val contextId: String? = null,
    val linkType: String? = null,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val endpoint: String? = null,
    val experiment: String? = null,
    val url: String? = null,
    val shopperSessionId: String? = null,
    val buttonType: String? = null,
    val buttonPosition: String? = null,
    val pageType: String? = null,
    val merchantEnabledAppSwitch: Boolean? = null,
    val appSwitchUrlReceived: Boolean? = null,
    val errorDescription: String? = null,
    val attemptedAppSwitch: Boolean? = null
)
