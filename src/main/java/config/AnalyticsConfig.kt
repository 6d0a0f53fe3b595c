/*
 * Holds fixed device, module, mode and debug settings, which can only be made through the builder
 * because the constructor is private.
 */
package config

class AnalyticsConfig private constructor(
    val deviceId: String,
    val moduleName: String,
    val mode: Int,
    val debug: Boolean
) {
    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }

    class Builder {
        /**
         * Unset fields stay as empty strings, mode 0 and debug off, and build does no validation.
         */
        private var deviceId: String = ""
        private var moduleName: String = ""
        private var mode: Int = 0
        private var debug: Boolean = false

        fun setDeviceId(deviceId: String) = apply { this.deviceId = deviceId }
        fun setModuleName(moduleName: String) = apply { this.moduleName = moduleName }
        fun setMode(mode: Int) = apply { this.mode = mode }
        fun setDebug(debug: Boolean) = apply { this.debug = debug }
        /**
         * Alias setters forward to the set methods, so maxRetry writes mode and businessName
         * overwrites moduleName, and the last call wins.
         */
        fun module(moduleName: String) = setModuleName(moduleName)
        fun businessName(businessName: String) = setModuleName(businessName)
        fun deviceId(deviceId: String) = setDeviceId(deviceId)
        fun maxRetry(maxRetry: Int) = setMode(maxRetry)
        fun debug(debug: Boolean) = setDebug(debug)

        fun build(): AnalyticsConfig {
            return AnalyticsConfig(deviceId, moduleName, mode, debug)
        }
    }
}
