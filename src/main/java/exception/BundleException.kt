package exception

/** The error a bundle download step records; it reaches the caller's onError or onEnd. */
class BundleException(message: String, cause: Throwable? = null) : Exception(message, cause)
