package app.core

import app.network.HttpResponse
import app.network.ResponseCallback
import kotlinx.coroutines.CancellableContinuation
import requests.Request2
import kotlin.coroutines.resume

/** Resumes a suspended GET with its response, unless the caller is gone. */
class GetResponseListener(private val continuation: CancellableContinuation<HttpResponse>) : ResponseCallback {
    override fun onResponse(request: Request2, response: HttpResponse) {
        if (continuation.isActive) continuation.resume(response)
    }
}

/** Resumes a suspended POST with its response, unless the caller is gone. */
class PostResponseListener(private val continuation: CancellableContinuation<HttpResponse>) : ResponseCallback {
    override fun onResponse(request: Request2, response: HttpResponse) {
        if (continuation.isActive) continuation.resume(response)
    }
}
