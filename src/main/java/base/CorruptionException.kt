package base

import java.io.IOException

/** Stored data could not be read back. */
class CorruptionException(message: String, cause: Throwable? = null) : IOException(message, cause)
