package app.core

import app.network.HttpResponse
import app.network.ResponseCallback
import kotlinx.coroutines.CancellableContinuation
import requests.Request
import kotlin.coroutines.resume

/** Resumes a suspended GET or POST with its response, unless the caller is gone. */
class GetResponseListener(private val continuation: CancellableContinuation<HttpResponse>) : ResponseCallback {
    override fun onResponse(request: Request, response: HttpResponse) {
        if (continuation.isActive) continuation.resume(response)
    }
}

typealias PostResponseListener = GetResponseListener
