/*
 * Initializes a payment SDK and opens its payment page in a React Native activity. start validates
 * the config, stores app id, keys, token and environment in helper singletons, prepares the bundle
 * manager, sets isInit and then requests the remote bundle config. presentPayment needs a
 * successful start first: on failure it reports through delegate on the main thread, otherwise it
 * posts presentPaymentRN, which blocks a second open, hands product and request to the bridge and
 * launches the activity. dismissPayment and updateUserToken reach a running page through the
 * bridge module, and each stage sends a tracking event whose own failures are only logged.
 */
package com.ralrano.rn.payment.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment
import com.ralrano.rn.payment.api.model.AviaException
import com.ralrano.rn.payment.api.model.AviaPaymentConfig
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct
import com.ralrano.rn.payment.api.model.AviaPaymentProtocol
import com.ralrano.rn.payment.api.model.AviaPaymentRequest
import com.ralrano.rn.payment.bridge.BridgeMgr
import com.ralrano.rn.payment.bridge.BridgeModule
import com.ralrano.rn.payment.eventbus.CreateOrderRspEvent
import com.ralrano.rn.payment.helper.BridgeHelper
import com.ralrano.rn.payment.helper.EnvironmentHelper
import com.ralrano.rn.payment.helper.GameConfigHelper
import com.ralrano.rn.payment.helper.TokenHelper
import com.ralrano.rn.payment.helper.TrackHelper
import com.ralrano.rn.payment.helper.VersionHelper
import com.ralrano.rn.payment.hotfix.BundleManager
import com.ralrano.rn.payment.ui.PaymentRnActivity
import com.ralrano.rn.payment.utils.GsonUtil
import com.ralrano.rn.payment.utils.LogUtil
import kotlin.UninitializedPropertyAccessException as DelegateException
import pk.c_2
import sg.RxBeacon
import sg.RxBeaconImpl
import config.ConfigUrlFactory
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object AviaPaymentManager {
    private const val TAG = "AviaPaymentManager"
    /**
     * Bound to the main looper, so delegate callbacks and the activity launch run on the main
     * thread whatever thread calls presentPayment.
     */
    private var mainHandler = Handler(Looper.getMainLooper())
    /**
     * Assigned only by start after validation; callbacks use ?. so a null delegate gets no result.
     */
    var delegate: AviaPaymentProtocol? = null
    val version: String
        get() = "2.2.3" //SDK版本

    /** Host of the payment bundle config; the start or a test points it at a local server. */
    @JvmField
    var configHost = "https://amp-app-sdk.payments.example/app-sdk/amp/"

    /**
     * Any exception inside the try, ParamWrongException included, is tracked as an init failure
     * and then rethrown to the caller.
     */
    @Throws(ParamWrongException::class)
    fun start(context: Context, config: AviaPaymentConfig) {
        GameConfigHelper.setSourceFlag(config.sourceFlag.lowercase())
        TrackHelper.init(context)
        // Sent before init completes; pending tracks are flushed once start succeeds.
        trackPaymentSdkInit()
        var protocol: AviaPaymentProtocol? = null
        try {
            try {
                // Reading an unset delegate throws UninitializedPropertyAccessException (aliased
                // DelegateException); catching it leaves protocol null so the check below rejects
                // the config.
                protocol = config.delegate
            } catch (ignored: DelegateException) {
            }
            // secretKey is not part of this check and may be empty.
            if (TextUtils.isEmpty(config.appID) || protocol == null
                || TextUtils.isEmpty(config.accessKey) || TextUtils.isEmpty(
                    config.userToken
                )
            ) {
                //报错参数不正确
                throw ParamWrongException()
            }
            // Test and Sandbox share the test org id; every other environment gets the production
            // one.
            val orgId = if (config.environment == AviaPaymentEnvironment.AviaPaymentEnvironmentTest || config.environment == AviaPaymentEnvironment.AviaPaymentEnvironmentSandbox) "YOUR_CYBERSOURCE_TEST_ORG_ID" else "YOUR_CYBERSOURCE_PROD_ORG_ID"
            startCyberSource(context, orgId)
            GameConfigHelper.setAppId(config.appID)
            TokenHelper.setBizToken(config.userToken)
            GameConfigHelper.paymentMode = config.environment
            GameConfigHelper.setLogMode(config.logMode)
            GameConfigHelper.setAK(config.accessKey)
            GameConfigHelper.setSK(config.secretKey)
            // Set only after validation passes, so a rejected start leaves any earlier delegate in
            // place.
            delegate = protocol
            BundleManager.getInstance().init(context)
            val currentBundle = BundleManager.getInstance().currentBundle
            // With no downloaded bundle, the version built into VersionHelper is recorded instead.
            val bundleVersion = currentBundle?.version ?: VersionHelper.rnVersion
            VersionHelper.rnLastVersion = bundleVersion
            isInit = true
            // sdk init 完成后补发 start 阶段的待定埋点
            TrackHelper.flushPendingTracks()
        } catch (e: Exception) {
            // A null message falls back to the exception's simple class name.
            val errorMsg = e.message ?: e.javaClass.simpleName
            trackPaymentSdkInitFail(errorMsg)
            throw e
        }

        // Outside the try, so it runs only after a successful init and its exceptions are not
        // tracked as init failures; the source flag was lowercased at the top of start.
        BundleManager.getInstance().loadBundle(ConfigUrlFactory.configUrl(configHost, VersionHelper.SDK_NAME, EnvironmentHelper.getEnv(), GameConfigHelper.getGameConfig().getSourceFlag(), "3"))
    }

    /** payment sdk init 上报 */
    private fun trackPaymentSdkInit() {
        // Wrapped so a tracking error never stops init.
        try {
            TrackHelper.builder()
                .eventName("biz_operate")
                .eventSubType("sdk")
                .actionType("init")
                .status("start")
                .oldEventName("deposit_payment_sdk_init")
                .track()
        } catch (e: Exception) {
            LogUtil.e(TAG, "trackPaymentSdkInit 异常: " + e.javaClass.simpleName)
        }
    }

    /** payment sdk init 失败上报 */
    private fun trackPaymentSdkInitFail(error_msg: String) {
        try {
            TrackHelper.builder()
                .eventName("biz_operate")
                .eventSubType("sdk")
                .actionType("init")
                .status("fail")
                .oldEventName("deposit_payment_sdk_init_fail")
                .put("error_msg", error_msg)
                .track()
        } catch (e: Exception) {
            LogUtil.e(TAG, "trackPaymentSdkInitFail 异常: " + e.javaClass.simpleName)
        }
    }

    /**
     * Rejects the call when start has not succeeded or the stored token is empty, reporting null
     * results with aviaPaymentErrorCodeOpenFailed.
     */
    fun presentPayment(activity: Activity, product: AviaPaymentMainProduct, request: AviaPaymentRequest) {
        if (!isInit) {
            mainHandler.post { delegate?.paymentManagerDidComplete(null, null, AviaException("payment not init", AviaException.aviaPaymentErrorCodeOpenFailed)); }
            try {
                TrackHelper.builder()
                    .eventName("page_show")
                    .eventSubType("payment")
                    .pageType("deposit")
                    .status("fail")
                    .oldEventName("deposit_payment_page_show_fail")
                    .put("error_msg", "not init")
                    .track()
            } catch (e: Exception) {
                LogUtil.e(TAG, "presentPayment 异常: " + e.javaClass.simpleName)
            }
            return
        }
        if (TextUtils.isEmpty(TokenHelper.getBizToken())) {
            mainHandler.post { delegate?.paymentManagerDidComplete(null, null, AviaException("token is empty", AviaException.aviaPaymentErrorCodeOpenFailed)); }
            try {
                TrackHelper.builder()
                    .eventName("page_show")
                    .eventSubType("payment")
                    .pageType("deposit")
                    .status("fail")
                    .oldEventName("deposit_payment_page_show_fail")
                    .put("error_msg", "token is empty")
                    .track()
            } catch (e: Exception) {
                LogUtil.e(TAG, "presentPayment 异常: " + e.javaClass.simpleName)
            }
            return
        }
        // Posted, so this returns before the page is opened.
        mainHandler.post { presentPaymentRN(activity, product, request) }
    }

    //响应游戏侧支付结果
    fun requestPayment(context: Context, data: JSONObject) {
        // The JSON is passed on as is, without checks.
        val event = CreateOrderRspEvent()
        event.data = data
        c_2.c().l(event)
    }

    /**
     * Synchronized together with the isShow check-and-set, so two posted calls cannot both open a
     * page; while one is shown, later calls only track a blocked open.
     */
    @Synchronized
    private fun presentPaymentRN(activity: Activity, gameProduct: AviaPaymentMainProduct, request: AviaPaymentRequest) {
        if (PaymentRnActivity.isShow) {
            trackPaymentPageOpenBlocked()
            return
        } else {
            PaymentRnActivity.isShow = true
        }
        // A new session id for each opened page groups the following tracks.
        TrackHelper.sessionId = "Sid_" + UUID.randomUUID()
        trackPaymentSdkOpen(gameProduct, request)
        BridgeHelper.gameProduct = gameProduct
        BridgeHelper.payRequest = request
        // Null request fields are stored as empty strings.
        GameConfigHelper.setCountryCode(request.getCountryCode() ?: "")
        GameConfigHelper.setCurrencyCode(request.getCurrencyCode() ?: "")
        GameConfigHelper.setLang(request.getLang() ?: "")
        //打开页面
        PaymentRnActivity.startActivity(activity)
        //通知RN侧
        BridgeModule.presentPaymentReactViewWrap()
        //RN未启动时上报bundle加载失败
        if (!BridgeModule.rnStarted) {
            // The page is still launched; only the bundle-load failure is tracked.
            try {
                TrackHelper.builder()
                    .eventName("biz_operate")
                    .eventSubType("bundle")
                    .actionType("load")
                    .status("fail")
                    .oldEventName("deposit_bundle_load_fail")
                    .put("payment_msg", "RN unload complete")
                    .track()
            } catch (e: Exception) {
                LogUtil.e(TAG, "presentPaymentRN 异常: " + e.javaClass.simpleName)
            }
        }
    }

    /** 上报支付页面打开 */
    private fun trackPaymentSdkOpen(gameProduct: AviaPaymentMainProduct, request: AviaPaymentRequest) {
        try {
            // Reads extendData.route.path, yielding an empty string if any level is missing, and
            // uses it as the page type.
            val routePath = request.getExtendData()?.optJSONObject("route")
                ?.optString("path", "") ?: ""
            val extAttr = JSONObject()
            if (gameProduct.assets != null) {
                // Assets are turned into JSON by Gson, parsed into a JSONArray and merged into the
                // event as extra_asset.
                extAttr.put("extra_asset", JSONArray(GsonUtil.toJson(gameProduct.assets)))
            }
            TrackHelper.builder()
                .eventName("biz_operate")
                .eventSubType("sdk")
                .actionType("open")
                .pageType(routePath)
                .oldEventName("deposit_payment_sdk_open")
                .put("net_price", gameProduct.amount)
                .put("currency", request.getCurrencyCode())
                .put("pay_from_id", gameProduct.activityID ?: "")
                .put("goods_id", gameProduct.productID ?: "")
                .putAll(extAttr)
                .track()
        } catch (e: Exception) {
            LogUtil.e(TAG, "trackPaymentSdkOpen 异常: " + e.javaClass.simpleName)
        }
    }

    /** 上报支付页面打开被阻止（重复打开） */
    private fun trackPaymentPageOpenBlocked() {
        try {
            TrackHelper.builder()
                .eventName("page_show")
                .eventSubType("payment")
                .pageType("deposit")
                .status("fail")
                .oldEventName("deposit_payment_page_show_fail")
                .put("error_msg", "payment page showing")
                .track()
        } catch (e: Exception) {
            LogUtil.e(TAG, "trackPaymentPageOpenBlocked 异常: " + e.javaClass.simpleName)
        }
    }

    /**
     * Prefers the version recorded by start; while rnLastVersion is empty, the built-in rnVersion
     * is returned.
     */
    val bundleVersion: String
        get() = if (!TextUtils.isEmpty(VersionHelper.rnLastVersion)) {
            VersionHelper.rnLastVersion
        } else VersionHelper.rnVersion

    fun dismissPayment() {
        // Does nothing when no bridge module is registered.
        if (BridgeMgr.getBridgeModule() != null) {
            BridgeMgr.getBridgeModule()!!.sendCloseRnPageMessage()
        }
    }

    fun updateUserToken(token: String?) {
        // Null or empty tokens are ignored, so this cannot clear the stored token.
        if (token == null || token.isEmpty()) {
            return
        }

        // The RN side is updated only when the token changes and RN is running; otherwise only the
        // stored token changes.
        if (TokenHelper.getBizToken() != token) {
            TokenHelper.setBizToken(token)
            // 将 token 同步到 RN 侧（若 RN 已启动）
            if (BridgeModule.rnStarted && BridgeMgr.getBridgeModule() != null) {
                BridgeMgr.getBridgeModule()!!.updateUserToken()
            }
        }
    }

    /**
     * Created once, when the object is first initialized.
     */
    val RXBeacon: RxBeacon = RxBeaconImpl()

    /**
     * Becomes true only in start, after validation and storage succeed; presentPayment reads it.
     */
    var isInit: Boolean = false

}
