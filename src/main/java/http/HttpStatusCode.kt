package http

/** An HTTP status and its reason phrase. */
data class HttpStatusCode(val value: Int, val description: String)
