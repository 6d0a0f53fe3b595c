/*
 * Fetches a bundle's download config over HTTP and parses it, through one OkHttp client with a
 * 15-second connect and a 30-second read timeout.
 */
package config

import app.bundle2.BundleDownloadConfig
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/** Fetches a bundle's download config, and makes the HTTP client the downloads share. */
object ConfigLoader {
    /**
     * Built on the first load call and reused after that, while createClient returns a new client
     * on each call.
     */
    private val client by lazy { createClient() }

    fun createClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    fun load(url: String): BundleDownloadConfig {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            // A missing body is parsed as empty text, and use closes the response on both the
            // return and the throw.
            return BundleDownloadConfig.fromJson(response.body?.string() ?: "")
        }
    }
}
