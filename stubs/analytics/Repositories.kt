// Stand-ins for the payment SDK's analytics session and merchant repositories (billing SDK, AAR
// only): one shared instance each, filled by the integration.
package analytics

import android.content.Context
import java.util.UUID

class AnalyticsParamRepository private constructor() {
    var sessionId: String? = UUID.randomUUID().toString()

    companion object {
        private val instance by lazy { AnalyticsParamRepository() }

        fun build(): AnalyticsParamRepository = instance
    }
}

class MerchantRepository private constructor() {
    var context: Context? = null
    var integrationType: IntegrationType? = null
    var authorization: Authorization? = null

    companion object {
        private val instance by lazy { MerchantRepository() }

        fun build(): MerchantRepository = instance
    }
}
