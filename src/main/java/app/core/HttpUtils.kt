/*
 * Network helpers: a SHA-256 pin of a connection's server public key, coroutine wrappers that
 * suspend until a request queue answers a GET or a JSON-body request, and JSONArray converters
 * that return null instead of throwing.
 */
package app.core

import android.net.Uri
import app.network.HeaderMaps
import app.network.HttpResponse
import app.network.RequestQueue
import requests.BodyRequest
import requests.GetRequest
import kotlinx.coroutines.suspendCancellableCoroutine
import java.security.MessageDigest
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import org.json.JSONArray
import org.json.JSONObject

val HttpsURLConnection.certificatePin: String?
    get() = runCatching {
        // Only the first X509 certificate is used, and its encoded public key is hashed; any
        // exception or an empty chain gives null.
        serverCertificates.filterIsInstance<X509Certificate>().firstOrNull()?.publicKey?.encoded?.sha256Hex()
    }.getOrNull()

private fun ByteArray.sha256Hex(): String? = runCatching {
    MessageDigest.getInstance("SHA-256").digest(this).joinToString("", transform = HexFormatter)
}.getOrNull()

internal suspend inline fun RequestQueue.getRequest(
    url: String,
    queryParams: Map<String, String> = mapOf(),
    headers: Map<String, String> = HeaderMaps.caseInsensitive(mapOf())
): HttpResponse = suspendCancellableCoroutine { continuation ->
    val uriBuilder = Uri.parse(url).buildUpon()
    queryParams.forEach {
        uriBuilder.appendQueryParameter(it.key, it.value)
    }
    // The listener receives the continuation, so this coroutine resumes only when that listener
    // resumes it.
    val request = GetRequest(uriBuilder.build().toString(), GetResponseListener(continuation))
    request.headers = headers
    add(request)
}

internal suspend inline fun RequestQueue.postRequest(
    url: String,
    body: JSONObject,
    headers: Map<String, String>
): HttpResponse = suspendCancellableCoroutine { continuation ->
    val request = BodyRequest(url, body, PostResponseListener(continuation))
    request.headers = headers
    add(request)
}

internal fun JSONArray.toIntArray(): IntArray? {

    try {
        val len = length()
        val list = ArrayList<Int>(len)
        for (i in 0 until len) {
            list.add(getInt(i))
        }
        return list.toIntArray()
    }
    catch (Ex: Throwable) {
        // A single unconvertible element, for example [1, "x"], makes the whole result null.
        return null
    }
}

internal fun JSONArray.toStringArray(): Array<String>? {
   try {
       val len = length()
       val list = ArrayList<String>(len)
       for (i in 0 until len) {
           list.add(getString(i))
       }
       return list.toTypedArray()
   }
    catch (Ex: Throwable) {
       return null
   }
}
