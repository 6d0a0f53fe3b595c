/*
 * Describes a built bundle package: its version, platform, build time, file name and the file's
 * expected MD5. fromJson reads these from JSON text.
 */
package app.bundle2

import kotlin.jvm.Throws
import org.json.JSONException
import org.json.JSONObject

/**
 * @description bundle包配置类
 */
data class BundleManifestConfig(
    val version: String = "",          // 版本号
    val platform: String = "",         // 平台
    val buildTime: String = "",        // 构建时间
    val bundleFile: String = "",       // 文件名
    val bundleFileMd5: String = ""     // 文件MD5
) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(jsonString: String): BundleManifestConfig {
            // Only malformed JSON throws here; each missing key becomes an empty string.
            val json = JSONObject(jsonString)
            return BundleManifestConfig(
                version = json.optString("version", ""),
                platform = json.optString("platform", ""),
                buildTime = json.optString("buildTime", ""),
                bundleFile = json.optString("bundleFile", ""),
                bundleFileMd5 = json.optString("bundleFileMd5", "")
            )
        }
    }
}
