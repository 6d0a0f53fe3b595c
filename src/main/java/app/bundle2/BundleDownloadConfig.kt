/*
 * Holds one bundle download entry read from JSON, checks that its required fields are present, and
 * derives a zip download path and a version key from them. fromJson turns every missing key into
 * an empty string or zero, so isValid checks exactly the four fields getZipPath builds its path
 * from.
 */
package app.bundle2

import kotlin.jvm.Throws
import org.json.JSONException
import org.json.JSONObject

/**
 * @description sdk升级配置类
 */
data class BundleDownloadConfig(
    val product: String = "",    // 产品
    val env: String = "",        // 开发环境
    val business: String = "", // 业务线
    val sdkName: String = "",  // 模块名
    val version: String = "",    // 版本号
    val updateText: String = "", // 更新说明
    val resPath: String = "",  // sdk downloadurl地址
    val path: String = "",   // sdk的remote地址
    val updateStatus: Int = 0,    // 升级状态
    val releaseTime: String = "", //发布时间
    val isGray: Int = 0,  //灰度标志位
    val whiteList: String = "", //白名单
    val grayDeviceRule: String = "", //灰度设备规则
    val grayRatio: Double = 0.0,      // 灰度比例
    val blackList: String = "", //黑名单
    val extra: String = ""  // 扩展参数
) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(jsonString: String): BundleDownloadConfig {
            // The JSONObject constructor throws JSONException on malformed text; absent keys never
            // throw, because each opt call supplies a default.
            val json = JSONObject(jsonString)
            return BundleDownloadConfig(
                product = json.optString("product", ""),
                env = json.optString("env", ""),
                business = json.optString("business", ""),
                sdkName = json.optString("sdkName", ""),
                version = json.optString("version", ""),
                updateText = json.optString("updateText", ""),
                resPath = json.optString("resPath", ""),
                path = json.optString("path", ""),
                updateStatus = json.optInt("updateStatus", 0),
                releaseTime = json.optString("releaseTime", ""),
                isGray = json.optInt("isGray", 0),
                whiteList = json.optString("whiteList", ""),
                grayDeviceRule = json.optString("grayDeviceRule", ""),
                grayRatio = json.optDouble("grayRatio", 0.0),
                blackList = json.optString("blackList", ""),
                extra = json.optString("extra", "")
            )
        }

    }

    fun isValid(): Boolean {
        return env.isNotEmpty() &&
                version.isNotEmpty() &&
                sdkName.isNotEmpty() &&
                resPath.isNotEmpty()
    }

    fun getZipPath(): String {
        // Trailing slashes on resPath are trimmed to avoid a double slash, e.g. resPath
        // "cdn/res/", sdkName "pay", env "prod", version "1.2" gives "cdn/res/pay/prod/1.2.zip".
        return "${resPath.trimEnd('/')}/${sdkName}/${env}/${version}.zip"
    }

    /**
     * The parameter shadows the sdkName property, so the key uses the argument, e.g. "pay" with
     * version "1.2" gives "pay_1.2".
     */
    fun buildVersionKey(sdkName: String): String {
        return "${sdkName}_${version}"
    }
}
