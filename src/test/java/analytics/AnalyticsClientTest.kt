/*
 * Checks how the analytics client turns a list of events plus merchant state into one JSON post.
 * Each test sets context and authorization on the merchant repository and calls send, which runs
 * sendEvents and reads back the single recorded post. The post is expected to hold one batch:
 * batch_params carry device, merchant and authorization data, and event_params carry one entry per
 * event in input order. The After hook resets both merchant fields so each test sets its own.
 */
package analytics

import android.os.Build
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsClientTest {
    private val merchant = MerchantRepository.build()

    @After
    fun clearMerchant() {
        merchant.context = null
        merchant.authorization = null
    }

    /**
     * Builds a fresh client on each call and requires exactly one post, so even an empty event
     * list must still produce a request; returns the post's URL and its body parsed as JSON.
     */
    private fun send(events: List<AnalyticsEvent>): Pair<String, JSONObject> {
        val http = BraintreeHttpClient()
        AnalyticsClient(http, DeviceInspectorFactory().build(), AnalyticsParamRepository.build(), merchant)
            .sendEvents(events, Configuration("sandbox", "m1"))
        assertEquals(1, http.posts.size)
        val (url, body) = http.posts[0]
        return url to JSONObject(body)
    }

    @Test
    fun batchCarriesDeviceParamsAndEveryEventInOrder() {
        merchant.context = RuntimeEnvironment.getApplication()
        // A ClientToken authorization is expected to put its fingerprint, fp-1, under
        // authorization_fingerprint and to leave tokenization_key out.
        merchant.authorization = ClientToken("raw", "fp-1")
        val (url, json) = send(listOf(
            AnalyticsEvent("vault:started", 1L, isVaultRequest = true),
            AnalyticsEvent("checkout:started", 2L)
        ))

        assertEquals(AnalyticsClient.ENDPOINT, url)
        val events = json.getJSONArray("events")
        // Both events are expected in a single batch entry rather than one entry per event.
        assertEquals(1, events.length())
        val batch = events.getJSONObject(0).getJSONObject("batch_params")
        assertEquals("SKDUYK", batch.getString("space_key"))
        assertEquals("BT_DCC", batch.getString("product_name"))
        assertEquals(Build.MANUFACTURER, batch.getString("device_manufacturer"))
        assertEquals(Build.MODEL, batch.getString("mobile_device_model"))
        assertEquals("m1", batch.getString("merchant_id"))
        assertFalse(batch.getBoolean("venmo_installed"))
        assertEquals("fp-1", batch.getString("authorization_fingerprint"))
        assertFalse(batch.has("tokenization_key"))

        val params = events.getJSONObject(0).getJSONArray("event_params")
        assertEquals(2, params.length())
        assertEquals("vault:started", params.getJSONObject(0).getString("event_name"))
        // The isVaultRequest flag picks the context type: the vault event gets BA-TOKEN, while the
        // plain event gets EC-TOKEN.
        assertEquals("BA-TOKEN", params.getJSONObject(0).getString("context_type"))
        assertEquals("EC-TOKEN", params.getJSONObject(1).getString("context_type"))
        assertEquals("Braintree", params.getJSONObject(1).getString("tenant_name"))
    }

    @Test
    fun authorizationKindChoosesTheBatchKey() {
        // A plain Authorization, not a ClientToken, is expected under tokenization_key with its
        // raw value and no fingerprint key.
        merchant.authorization = Authorization("sandbox_key")
        val withKey = send(listOf(AnalyticsEvent("e", 1L))).second
            .getJSONArray("events").getJSONObject(0).getJSONObject("batch_params")
        assertEquals("sandbox_key", withKey.getString("tokenization_key"))
        assertFalse(withKey.has("authorization_fingerprint"))

        // With no authorization neither key appears, and an empty event list still yields one
        // batch with an empty event_params array.
        merchant.authorization = null
        val empty = send(emptyList()).second.getJSONArray("events").getJSONObject(0)
        assertFalse(empty.getJSONObject("batch_params").has("tokenization_key"))
        assertFalse(empty.getJSONObject("batch_params").has("authorization_fingerprint"))
        assertEquals(0, empty.getJSONArray("event_params").length())
    }
}
