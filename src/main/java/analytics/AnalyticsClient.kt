/*
 * Turns a list of analytics events into one batched JSON payload and posts it over HTTP.
 * sendEvents serializes each event and asks the device inspector for batch-wide params built from
 * the merchant context, configuration, session id and integration type. It then wraps both into a
 * single batch whose authorization field depends on the token type. Venmo and PayPal install flags
 * are read fresh on every send. No callback is passed to the post, so sendEvents reports nothing
 * back to its caller.
 */
package analytics

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each collaborator has a default built in place, so callers may pass any subset of them.
 */
class AnalyticsClient(

    private val httpClient: BraintreeHttpClient = BraintreeHttpClient(),

    private val deviceInspector: DeviceInspector = DeviceInspectorFactory().build(),

    private val analyticsParamRepository: AnalyticsParamRepository = AnalyticsParamRepository.build(),

    private val merchantRepository: MerchantRepository = MerchantRepository.build()
) {

    fun sendEvents(events: List<AnalyticsEvent>, configuration: Configuration?) {

        // Events keep their input order; an empty list still posts a batch with an empty
        // event_params array.
        val eventsJson = events.map { buildEventJson(it) }

        val batchParams = deviceInspector.buildParams(
            merchantRepository.context,
            configuration,
            analyticsParamRepository.sessionId,
            merchantRepository.integrationType
        )

        val baseJson = buildBatchPayload(
            merchantRepository.authorization,
            eventsJson,
            batchParams
        )

        // The callback is null, so this method never sees the response.
        httpClient.post(
            ENDPOINT,
            baseJson.toString(),
            null,
            merchantRepository.authorization,
            callback = null
        )
    }

    private fun buildBatchPayload(
        auth: Authorization?,
        events: List<JSONObject>,
        params: BatchParams
    ): JSONObject {
        // Constant keys are added to the same object as the device params, and put overwrites any
        // earlier value under that key.
        val batchParams = buildBatchParams(params)
            .put("space_key", SPACE_KEY)
            .put("product_name", PRODUCT_NAME)
        // Client tokens send their fingerprint, any other authorization its key
        if (auth != null) {
            if (auth is ClientToken) {
                batchParams.put("authorization_fingerprint", auth.authorizationFingerprint)
            } else {
                batchParams.put("tokenization_key", auth.rawValue)
            }
        }
        // Result shape is {events: [{batch_params: {...}, event_params: [...]}]}, a one-element
        // array holding the whole batch.
        return JSONObject()
            .put(
                "events",
                JSONArray()
                    .put(
                        JSONObject()
                            .put("batch_params", batchParams)
                            .put("event_params", JSONArray(events))
                    )
            )
    }

    /**
     * putOpt skips null values, so optional fields appear only when set, while the fixed fields
     * use put. context_type is derived from isVaultRequest: vault requests give BA-TOKEN and all
     * others give EC-TOKEN, so it is always present.
     */
    private fun buildEventJson(event: AnalyticsEvent): JSONObject =
        JSONObject()
            .put("event_name", event.eventName)
            .put("t", event.timestamp)
            .put("is_vault", event.isVaultRequest)
            .put("tenant_name", "Braintree")
            .putOpt("context_id", event.contextId)
            .putOpt("link_type", event.linkType)
            .putOpt("start_time", event.startTime)
            .putOpt("end_time", event.endTime)
            .putOpt("endpoint", event.endpoint)
            .putOpt("experiment", event.experiment)
            .putOpt("url", event.url)
            .putOpt("shopper_session_id", event.shopperSessionId)
            .putOpt("button_type", event.buttonType)
            .putOpt("button_position", event.buttonPosition)
            .putOpt("page_type", event.pageType)
            .putOpt("merchant_enabled_app_switch", event.merchantEnabledAppSwitch)
            .putOpt("paypal_app_switch_url_received", event.appSwitchUrlReceived)
            .putOpt("error_desc", event.errorDescription)
            .putOpt("context_type", if (event.isVaultRequest) "BA-TOKEN" else "EC-TOKEN")
            .putOpt("attempted_app_switch", event.attemptedAppSwitch)

    /**
     * Fields are copied under short wire names such as c_sdk_ver and mapv. org.json's put removes
     * a key whose value is null, so api_integration_type is absent when integrationType is null.
     */
    private fun buildBatchParams(params: BatchParams): JSONObject {
        val venmoInstalled = deviceInspector.isVenmoInstalled(merchantRepository.context)
        val payPalInstalled = deviceInspector.isPayPalInstalled()
        return JSONObject()
            .put("app_id", params.appId)
            .put("app_name", params.appName)
            .put("c_sdk_ver", params.clientSdkVersion)
            .put("client_os", params.clientOs)
            .put("comp", params.component)
            .put("device_manufacturer", params.deviceManufacturer)
            .put("mobile_device_model", params.deviceModel)
            .put("drop_in_sdk_ver", params.dropInSdkVersion)
            .put("event_source", params.eventSource)
            .put("merchant_sdk_env", params.environment)
            .put("api_integration_type", params.integrationType?.stringValue)
            .put("is_simulator", params.isSimulator)
            .put("mapv", params.merchantAppVersion)
            .put("merchant_id", params.merchantId)
            .put("platform", params.platform)
            .put("session_id", params.sessionId)
            .put("venmo_installed", venmoInstalled)
            .put("paypal_installed", payPalInstalled)
    }

    /**
     * Fixed endpoint and batch identifiers sent with every payload.
     */
    companion object {
        const val ENDPOINT = "https://api-m.paypal.com/v1/tracking/batch/events"
        const val SPACE_KEY = "SKDUYK"
        const val PRODUCT_NAME = "BT_DCC"
    }
}
