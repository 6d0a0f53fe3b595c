/*
 * Builds one process-wide SSL socket factory and trust manager that check pinned hosts against a
 * few bundled CA certificates and all other hosts against the system trust store. init loads those
 * certificates into a keystore, creates both trust managers and wraps them in a routing manager.
 * The routing manager asks isPinnedHost, on each handshake, which of the two applies. From API 24
 * the wrapper reads the host from the handshake itself; below that, PinningSocketFactory stores it
 * in currentHost for PinnedTrustManager. Callers must run init first, since sslSocketFactory and
 * trustManager stay null until it succeeds.
 */
package quavalix

import android.content.Context
import android.os.Build
import com.brivonix.cerpin.R
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

object CertPinner {

    @Volatile
    var sslSocketFactory: SSLSocketFactory? = null
        private set
    @Volatile
    var trustManager: X509TrustManager? = null
        private set

    /**
     * Each resource is parsed as one X.509 certificate; a single unreadable entry makes
     * createPinnedTrustManager return null and init give up.
     */
    private val certResIds = intArrayOf(
        R.raw.amazon_ca1,
        R.raw.amazon_ca2,
        R.raw.amazon_ca3,
        R.raw.amazon_ca4,
        R.raw.amazon_ca_g2,
    )

    private val defaultPinnedDomains: Set<String> = setOf(
        "*.amazonaws.com",
        "*.first-studio.example",
        "*.second-studio.example",
        "*.third-studio.example",
    )

    /**
     * Only grows, by set union in addPinnedDomains and init, so a repeated domain is stored once
     * and no entry is ever removed.
     */
    @Volatile
    private var pinnedDomains: Set<String> = emptySet()

    // Host of the socket being created, read by the trust manager during the handshake.
    val currentHost = ThreadLocal<String?>()

    @Volatile
    private var initialized = false

    /**
     * Read on every isPinnedHost call, so setting it false sends later handshakes for all hosts to
     * the default trust manager.
     */
    @Volatile
    var pinningEnabled: Boolean = true

    private fun createDefaultTrustManager(): X509TrustManager? {
        return try {
            val tmf = javax.net.ssl.TrustManagerFactory.getInstance(
                javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm()
            )
            // A null KeyStore makes the factory fall back to the platform's default trust anchors,
            // the same CAs any unpinned connection trusts.
            tmf.init(null as KeyStore?)
            tmf.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
        } catch (e: Exception) {
            PinLog.logError("Failed to build default TrustManager", e)
            null
        }
    }

    private fun createPinnedTrustManager(context: Context): X509TrustManager? {
        return try {
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null)
            }

            val certFactory = CertificateFactory.getInstance("X.509")
            certResIds.forEach { certResId ->
                context.resources.openRawResource(certResId).use { inputStream ->
                    val cert = certFactory.generateCertificate(inputStream) as X509Certificate
                    keyStore.setCertificateEntry("ca_cert_$certResId", cert)
                }
            }

            val tmf = javax.net.ssl.TrustManagerFactory.getInstance(
                javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm()
            )
            tmf.init(keyStore)
            tmf.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
        } catch (e: Exception) {
            PinLog.logError("Failed to build pinned TrustManager", e)
            null
        }
    }

    @Synchronized
    fun addPinnedDomains(domains: Set<String>) {
        // Works before init, whose merge keeps these entries; domains added after init apply to
        // the next handshake because isPinnedHost reads the field each time.
        pinnedDomains = pinnedDomains + domains
        PinLog.logInfo("Added ${domains.size} pinned domains, total: ${pinnedDomains.size}")
    }

    internal fun isPinnedHost(host: String?): Boolean {
        if (!pinningEnabled) {
            return false
        }
        val resolvedHost = host ?: return false
        if (resolvedHost.isBlank()) {
            return false
        }
        val normalizedHost = resolvedHost.lowercase(Locale.ROOT)
        // Example: "*.example.com" matches "api.example.com" and "a.b.example.com" but not
        // "example.com", while a plain "example.com" entry matches both "example.com" and
        // "api.example.com".
        return pinnedDomains.any { domain ->
            val normalizedDomain = domain.lowercase(Locale.ROOT)
            if (normalizedDomain.startsWith("*.")) {
                val suffix = normalizedDomain.substring(2)
                // The length check rejects a host that is only the dot plus the suffix: for suffix
                // "a.com" (5 chars), ".a.com" has length 6, which is not greater than 6.
                normalizedHost.endsWith(".$suffix") && normalizedHost.length > suffix.length + 1
            } else {
                normalizedHost == normalizedDomain || normalizedHost.endsWith(".$normalizedDomain")
            }
        }
    }

    @Synchronized
    fun init(appContext: Context) {
        val context = appContext.applicationContext

        if (initialized) {
            PinLog.logWarning("Already initialized, skip")
            return
        }

        pinnedDomains = pinnedDomains + defaultPinnedDomains

        if (pinnedDomains.isEmpty()) {
            PinLog.logWarning("No pinned domains configured, skip")
            return
        }

        try {
            val pinnedTrustManager = createPinnedTrustManager(context) ?: run {
                PinLog.logError("Failed to build pinned TrustManager")
                return
            }

            val defaultTrustManager = createDefaultTrustManager() ?: run {
                PinLog.logError("Failed to build default TrustManager")
                return
            }

            // HostRoutingTrustManager takes the host from the socket or engine passed to the
            // extended checks, whereas PinnedTrustManager needs PinningSocketFactory to leave it
            // in currentHost.
            trustManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                HostRoutingTrustManager(
                    pinnedTrustManager = pinnedTrustManager,
                    defaultTrustManager = defaultTrustManager
                )
            } else {
                PinnedTrustManager(
                    pinnedTrustManager = pinnedTrustManager,
                    defaultTrustManager = defaultTrustManager
                )
            }
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(trustManager!!), null)
            sslSocketFactory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sslContext.socketFactory
            } else {
                PinningSocketFactory(sslContext.socketFactory)
            }

            initialized = true
            PinLog.logInfo("Certificate pinning initialized (${certResIds.size} certs) for ${pinnedDomains.size} domains")
        } catch (e: Exception) {
            PinLog.logError("Failed to initialize certificate pinning", e)
            // Clears anything assigned before the exception, so callers never see one field set
            // without the other; initialized stays false and a later init retries.
            sslSocketFactory = null
            trustManager = null
        }
    }
}
