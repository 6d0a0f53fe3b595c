// Stand-in for the payment SDK's analytics HTTP client (billing SDK, AAR only), under the name the
// analytics code calls: it records each post and reaches no network.
package analytics

class BraintreeHttpClient {
    /** Each (url, body) posted, in order. */
    val posts = mutableListOf<Pair<String, String>>()

    fun post(
        url: String,
        data: String,
        configuration: Any?,
        authorization: Authorization?,
        callback: ((String?, Exception?) -> Unit)?
    ) {
        synchronized(posts) { posts.add(url to data) }
    }
}
