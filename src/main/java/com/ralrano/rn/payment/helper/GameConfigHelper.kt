/*
 * Keeps one process-wide GameConfig and forwards the game's settings into it. Its setters and the
 * paymentMode property write that same instance, which is what getGameConfig() hands to LogUtil
 * and PaymentConfig. The ak and sk values are kept beside the config, not inside it.
 */
package com.ralrano.rn.payment.helper

import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment
import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode

/** Holds the payment SDK's GameConfig and its access key pair. */
object GameConfigHelper {
    private val gameConfig = GameConfig()

    /**
     * Readable from anywhere but assignable only through setAK and setSK; both start as "".
     */
    var ak: String = ""
        private set
    var sk: String = ""
        private set

    /**
     * Has no backing field: reads and writes go straight to gameConfig.paymentMode, so setting it
     * here or through getGameConfig() has the same effect.
     */
    var paymentMode: AviaPaymentEnvironment?
        get() = gameConfig.paymentMode
        set(value) {
            gameConfig.paymentMode = value
        }

    fun getGameConfig(): GameConfig = gameConfig

    fun getAppId(): String = gameConfig.appId

    fun setAppId(appId: String) {
        gameConfig.appId = appId
    }

    fun setSourceFlag(sourceFlag: String) {
        gameConfig.sourceFlag = sourceFlag
    }

    fun setLogMode(logMode: AviaPaymentLogMode) {
        gameConfig.logMode = logMode
    }

    fun setAK(accessKey: String) {
        ak = accessKey
    }

    fun setSK(secretKey: String) {
        sk = secretKey
    }

    fun setCountryCode(countryCode: String) {
        gameConfig.countryCode = countryCode
    }

    fun setCurrencyCode(currencyCode: String) {
        gameConfig.currencyCode = currencyCode
    }

    fun setLang(lang: String) {
        gameConfig.lang = lang
    }

    fun getHotVersion(): String = gameConfig.hotVersion

    fun getPluginPlatform(): String = gameConfig.pluginPlatform

    fun getPluginVersion(): String = gameConfig.pluginVersion
}
