/*
 * Builds analytics events for the payment flow and sends them through OneAnalyticsSDK. Callers
 * either pass a JSONObject to track directly or chain TrackBuilder setters, which fill one
 * JSONObject and then hand it to track. Both track and trackImmediately attach a freshly built
 * common block of version and config fields plus the shared sessionId, so init should run first or
 * app_version is sent empty. A scene-recover payload can be parked with cacheSceneRecover and sent
 * later by flushPendingTracks.
 */
package com.ralrano.rn.payment.helper

import android.content.Context
import android.os.Build

import com.ralrano.rn.payment.api.AviaPaymentManager
import com.ralrano.rn.payment.utils.LogUtil
import com.ralrano.rn.payment.utils.VersionUtil
import com.fenrevel.onedata.android.OneAnalyticsSDK

import org.json.JSONObject

object TrackHelper {
    val TAG = "TrackHelper"

    /**
     * Payload key under which oldEventName stores the legacy event name, so it travels with the
     * structured event fields.
     */
    private const val KEY_OLD_EVENT_NAME = "payment_old_event_name"

    const val PAGE_TYPE_DEPOSIT = "deposit"

    const val EVENT_PAGE_SHOW = "page_show"
    const val EVENT_BIZ_OPERATE = "biz_operate"

    const val SUB_TYPE_CHANNEL = "channel"
    const val SUB_TYPE_BUNDLE = "bundle"

    const val ACTION_INIT = "init"
    const val ACTION_OPEN = "open"
    const val ACTION_CHECK = "check"
    const val ACTION_VERIFY = "verify"
    const val ACTION_LOAD = "load"
    const val ACTION_RESPONSE = "response"
    const val ACTION_SCENE_RECOVER = "scene_recover"

    const val SUB_TYPE_PAYMENT = "payment"
    const val SUB_TYPE_HOT_UPDATE = "hot_update"
    const val SUB_TYPE_CHANNEL_NONCE = "channel_nonce"

    const val EVENT_CLICK = "click"
    const val EVENT_MODULE_SHOW = "module_show"
    const val EVENT_PAGE_EXIT = "page_exit"
    const val EVENT_CARD_SHOW = "card_show"
    const val CARD_TYPE_LOCATION = "location"
    const val CARD_TYPE_WEBVIEW = "webview"

    const val SUB_TYPE_PAY_RESULT = "pay_result"

    const val SUB_TYPE_PRODUCT = "product"
    const val SUB_TYPE_PAYMENT_ACCOUNT = "payment_account"

    const val SUB_TYPE_CREATE_ORDER = "create_order"
    const val SUB_TYPE_TIPS = "tips"

    const val SUB_TYPE_SDK = "sdk"

    const val SUB_TYPE_POPUP = "popup"
    const val SUB_TYPE_BONUS_BOOST = "bonus_boost"

    const val SUB_TYPE_DIALOG = "dialog"

    const val STATUS_START = "start"
    const val STATUS_SUCCESS = "success"
    const val STATUS_FAIL = "fail"
    const val STATUS_HIT = "hit"
    const val STATUS_NO_HIT = "no_hit"

    const val ACTION_GRAY = "gray"
    const val ACTION_DOWNLOAD = "download"
    const val ACTION_EXTERNAL_JUMP = "external_jump"

    /**
     * These legacy names are never sent as event names here; they go into the payload through
     * TrackBuilder.oldEventName.
     */
    const val OLD_PAYMENT_SDK_INIT = "deposit_payment_sdk_init"
    const val OLD_PAYMENT_SDK_INIT_FAIL = "deposit_payment_sdk_init_fail"
    const val OLD_PAYMENT_SDK_OPEN = "deposit_payment_sdk_open"
    const val OLD_PAYMENT_PAGE_SHOW_FAIL = "deposit_payment_page_show_fail"
    const val OLD_BUNDLE_LOAD_START = "deposit_bundle_load_start"
    const val OLD_BUNDLE_LOAD_SUCCESS = "deposit_bundle_load_success"
    const val OLD_BUNDLE_LOAD_FAIL = "deposit_bundle_load_fail"
    const val OLD_CHANNEL_FAIL_CALLBACK = "deposit_channel_fail_callback"
    const val OLD_CHANNEL_SCENE_RECOVER = "deposit_channel_scene_recover"
    const val OLD_CHANNEL_NONCE_CALLBACK = "deposit_channel_nonce_callback"
    const val OLD_CHANNEL_EXTERNAL_JUMP = "deposit_channel_external_jump"
    const val OLD_SYSTEM_LOCATION_SHOW = "deposit_system_location_show"
    const val OLD_SYSTEM_LOCATION_APPROVE = "deposit_system_location_approve"
    const val OLD_SYSTEM_LOCATION_REJECT = "deposit_system_location_reject"
    const val OLD_BUNDLE_VERIFY_SUCCESS = "deposit_bundle_verify_success"
    const val OLD_BUNDLE_VERIFY_FAIL = "deposit_bundle_verify_fail"
    const val OLD_WEBVIEW_OPEN = "deposit_webview_open"
    const val OLD_WEBVIEW_CLOSE = "deposit_webview_close"
    const val OLD_HOT_UPDATE_CHECK_START = "deposit_hot_update_check_start"
    const val OLD_HOT_UPDATE_CHECK_SUCCESS = "deposit_hot_update_check_success"
    const val OLD_HOT_UPDATE_CHECK_FAIL = "deposit_hot_update_check_fail"
    const val OLD_HOT_UPDATE_GRAY_HIT = "deposit_hot_update_gray_hit"
    const val OLD_HOT_UPDATE_GRAY_NO_HIT = "deposit_hot_update_gray_no_hit"
    const val OLD_HOT_UPDATE_DOWNLOAD_START = "deposit_hot_update_download_start"
    const val OLD_HOT_UPDATE_DOWNLOAD_SUCCESS = "deposit_hot_update_download_success"
    const val OLD_HOT_UPDATE_DOWNLOAD_FAIL = "deposit_hot_update_download_fail"

    /**
     * Sent as session_id on every event; it stays the empty string until a caller assigns it.
     */
    var sessionId: String = ""
    /**
     * Empty until init runs, and read by common on each event.
     */
    private var appVersion: String = ""

    /**
     * Rebuilt on every access, so each event carries the current values of
     * VersionHelper.rnLastVersion and the game config at send time rather than a cached snapshot.
     */
    private val common: JSONObject
        get() {
            val common = JSONObject()
            common.put("sdk_version", AviaPaymentManager.version)
            common.put("app_version", appVersion)
            common.put("app_id", GameConfigHelper.getAppId())
            common.put("app_hot_version", GameConfigHelper.getHotVersion())
            common.put("sdk_hot_version", VersionHelper.rnLastVersion)
            common.put("sdk_plugin_platform", GameConfigHelper.getPluginPlatform())
            common.put("sdk_plugin_version", GameConfigHelper.getPluginVersion())
            common.put("sdk_build_version", Build.VERSION.SDK_INT)
            common.put("source_flag", GameConfigHelper.getGameConfig().sourceFlag)
            return common
        }

    fun init(context: Context) {
        // A null version name is stored as the empty string.
        appVersion = VersionUtil.getVersionName(context) ?: ""
    }

    fun builder(): TrackBuilder = TrackBuilder()

    /**
     * Event type defaults to PAGE_TYPE_DEPOSIT.
     */
    fun track(eventName: String, dataJO: JSONObject) {
        track(eventName, PAGE_TYPE_DEPOSIT, dataJO)
    }

    fun track(eventName: String, eventType: String, dataJO: JSONObject) {
        // The caller's dataJO is modified in place, and any existing avia_payment_sdk or
        // session_id key in it is overwritten.
        dataJO.put("avia_payment_sdk", common)
        dataJO.put("session_id", sessionId)
        // The only difference from trackImmediately is the last flag passed to the SDK: false
        // here, true there.
        OneAnalyticsSDK.sharedInstance().track(eventName, eventType, "amp_pay", dataJO, false)
    }

    fun trackImmediately(eventName: String, eventType: String, dataJO: JSONObject) {
        dataJO.put("avia_payment_sdk", common)
        dataJO.put("session_id", sessionId)
        OneAnalyticsSDK.sharedInstance().track(eventName, eventType, "amp_pay", dataJO, true)
    }

    /**
     * Volatile so that a payload cached on one thread is visible to flushPendingTracks running on
     * another.
     */
    @Volatile
    private var pendingSceneRecoverData: JSONObject? = null

    // ========== 渠道恢复场景事件 ==========

    fun cacheSceneRecover(data: JSONObject) {
        // Only one payload is held; caching again before a flush replaces the earlier one, which
        // is then never sent.
        pendingSceneRecoverData = data
    }

    fun flushPendingTracks() {
        // Does nothing when nothing is cached. The slot is cleared before sending, so if tracking
        // throws, the payload is dropped and not retried.
        val data = pendingSceneRecoverData ?: return
        pendingSceneRecoverData = null
        try {
            // putAll runs after the fixed fields, so a key in the cached data such as action_type
            // overrides the value set just above.
            TrackHelper.builder()
                    .eventName(TrackHelper.EVENT_BIZ_OPERATE)
                    .eventSubType(TrackHelper.SUB_TYPE_CHANNEL)
                    .actionType(TrackHelper.ACTION_SCENE_RECOVER)
                    .oldEventName(TrackHelper.OLD_CHANNEL_SCENE_RECOVER)
                    .putAll(data)
                    .track()
        } catch (e: Exception) {
            // Only the exception class name is logged, not its message.
            LogUtil.e(TAG, "flushPendingTracks 异常: ${e.javaClass.simpleName}")
        }
    }

    /**
     * Each builder owns a fresh data object. If eventName is never called, the event is sent with
     * an empty name, and the type stays PAGE_TYPE_DEPOSIT unless changed.
     */
    class TrackBuilder {
        private var eventName: String = ""
        private var eventType: String = PAGE_TYPE_DEPOSIT
        private val data = JSONObject()

        fun eventName(name: String): TrackBuilder {
            this.eventName = name
            return this
        }

        fun eventType(type: String): TrackBuilder {
            this.eventType = type
            return this
        }

        fun eventSubType(subType: String): TrackBuilder {
            data.put("event_sub_type", subType)
            return this
        }

        fun pageType(pageType: String): TrackBuilder {
            data.put("page_type", pageType)
            return this
        }

        fun actionType(actionType: String): TrackBuilder {
            data.put("action_type", actionType)
            return this
        }

        fun status(status: String): TrackBuilder {
            data.put("status", status)
            return this
        }

        /**
         * Null and empty strings are skipped. For example, put("k", "") adds nothing and leaves
         * any earlier value for "k" in place.
         */
        fun put(key: String, value: String?): TrackBuilder {
            if (!value.isNullOrEmpty()) data.put(key, value)
            return this
        }

        /**
         * The numeric and Boolean overloads skip only null, so 0 and false are still written.
         */
        fun put(key: String, value: Int?): TrackBuilder {
            if (value != null) data.put(key, value)
            return this
        }

        fun put(key: String, value: Long?): TrackBuilder {
            if (value != null) data.put(key, value)
            return this
        }

        fun put(key: String, value: Double?): TrackBuilder {
            if (value != null) data.put(key, value)
            return this
        }

        fun put(key: String, value: Boolean?): TrackBuilder {
            if (value != null) data.put(key, value)
            return this
        }

        fun putAll(map: Map<String, Any?>?): TrackBuilder {
            // A null map is a no-op and entries with null values are skipped; other entries
            // overwrite keys already set.
            map?.forEach { (key, value) -> if (value != null) data.put(key, value) }
            return this
        }

        /** 合并另一个 JSONObject 到当前参数 */
        fun putAll(json: JSONObject?): TrackBuilder {
            // Unlike the map overload, this copies every value as stored, including
            // JSONObject.NULL, and overwrites existing keys.
            if (json == null) return this
            for (key in json.keys()) {
                data.put(key, json.get(key))
            }
            return this
        }

        /**
         * Behaves exactly like put(String, String?).
         */
        fun putIfNotNull(key: String, value: String?): TrackBuilder {
            if (!value.isNullOrEmpty()) data.put(key, value)
            return this
        }

        fun clickType(clickType: String): TrackBuilder {
            data.put("click_type", clickType)
            return this
        }

        fun cardType(cardType: String): TrackBuilder {
            data.put("card_type", cardType)
            return this
        }

        fun oldEventName(oldEventName: String): TrackBuilder {
            data.put(KEY_OLD_EVENT_NAME, oldEventName)
            return this
        }

        fun track() {
            // Sends the builder's own data object. Calling track again resends the same object,
            // with the common block and session_id replaced by fresh values.
            TrackHelper.track(eventName, eventType, data)
        }

    }

}
