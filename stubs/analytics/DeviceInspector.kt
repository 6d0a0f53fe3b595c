// Stand-ins for the payment SDK's device inspector and batch parameters (billing SDK, AAR only): the
// device and app values of an analytics batch, read from Build and the PackageManager.
package analytics

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

enum class IntegrationType(val stringValue: String) {
    CUSTOM("custom"),
    DROP_IN("dropin")
}

data class BatchParams(
    val appId: String?,
    val appName: String?,
    val clientSdkVersion: String?,
    val clientOs: String,
    val component: String,
    val deviceManufacturer: String?,
    val deviceModel: String?,
    val dropInSdkVersion: String?,
    val eventSource: String,
    val environment: String?,
    val integrationType: IntegrationType?,
    val isSimulator: Boolean,
    val merchantAppVersion: String?,
    val merchantId: String?,
    val platform: String,
    val sessionId: String?
)

class DeviceInspectorFactory {
    fun build(): DeviceInspector = DeviceInspector()
}

class DeviceInspector {
    private var context: Context? = null

    fun buildParams(
        context: Context?,
        configuration: Configuration?,
        sessionId: String?,
        integrationType: IntegrationType?
    ): BatchParams {
        this.context = context ?: this.context
        val packageInfo = context?.let {
            try {
                it.packageManager.getPackageInfo(it.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
        // This stub leaves both SDK version fields null, whereas the Braintree inspector reports
        // its own SDK version.
        return BatchParams(
            appId = context?.packageName,
            appName = context?.applicationInfo?.loadLabel(context.packageManager)?.toString(),
            clientSdkVersion = null,
            clientOs = "Android API ${Build.VERSION.SDK_INT}",
            component = "analytics",
            deviceManufacturer = Build.MANUFACTURER,
            deviceModel = Build.MODEL,
            dropInSdkVersion = null,
            eventSource = "mobile-native",
            environment = configuration?.environment,
            integrationType = integrationType,
            isSimulator = Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk"),
            merchantAppVersion = packageInfo?.versionName,
            merchantId = configuration?.merchantId,
            platform = "Android",
            sessionId = sessionId
        )
    }

    fun isVenmoInstalled(context: Context?): Boolean {
        this.context = context ?: this.context
        return isInstalled(context, "com.venmo")
    }

    /** Looks in the context last handed to this inspector. */
    fun isPayPalInstalled(): Boolean = isInstalled(context, "com.paypal.android.p2pmobile")

    private fun isInstalled(context: Context?, packageName: String): Boolean {
        val pm = context?.packageManager ?: return false
        return try {
            pm.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
