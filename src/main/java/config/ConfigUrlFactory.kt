/*
 * Builds a config file URL from a base URL, SDK name, environment, business and optional variant;
 * buildUrl and configUrl are plain aliases for it.
 */
package config

class ConfigUrlFactory {
    companion object {
        @JvmStatic
        fun buildConfigUrl(
            baseUrl: String,
            sdkName: String,
            env: String,
            business: String,
            variant: String?
        ): String {
            // Trailing slashes are trimmed from the base so the join has a single slash, and a
            // null or empty variant drops its segment. For example, base "h/", sdk "x", env
            // "prod", business "shop" and variant "v1" give
            // "h/x_android/prod/shop_v1_config.json".
            return if (variant.isNullOrEmpty()) {
                "${baseUrl.trimEnd('/')}/${sdkName}_android/$env/${business}_config.json"
            } else {
                "${baseUrl.trimEnd('/')}/${sdkName}_android/$env/${business}_${variant}_config.json"
            }
        }

        @JvmStatic
        fun buildUrl(baseUrl: String, sdkName: String, env: String, business: String, variant: String?) =
            buildConfigUrl(baseUrl, sdkName, env, business, variant)

        @JvmStatic
        fun configUrl(baseUrl: String, sdkName: String, env: String, business: String, variant: String?) =
            buildConfigUrl(baseUrl, sdkName, env, business, variant)
    }
}
