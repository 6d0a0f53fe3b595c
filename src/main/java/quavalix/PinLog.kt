/*
 * Sends library messages to the Android log under one tag, but only after setEnabled(true); every
 * call is dropped while the flag is off, as it is by default.
 */
package quavalix

internal object PinLog {
    private const val TAG = "CerPin"
    @Volatile
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun logInfo(message: String) {
        if (enabled) {
            android.util.Log.i(TAG, message)
        }
    }

    fun logWarning(message: String) {
        if (enabled) {
            android.util.Log.w(TAG, message)
        }
    }

    fun logError(message: String, throwable: Throwable? = null) {
        if (enabled) {
            if (throwable != null) {
                android.util.Log.e(TAG, message, throwable)
            } else {
                android.util.Log.e(TAG, message)
            }
        }
    }
}
