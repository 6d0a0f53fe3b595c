package app.corruption

import base.CorruptionException
import base.CorruptionHandler

/**
 * CorruptionHandler that simply throws the provided exception
 */
class ThrowingCorruptionHandler<T : Any> : CorruptionHandler<T> {
    /**
     * Never returns a value, so callers always receive the same CorruptionException.
     */
    override suspend fun handleCorruption(ex: CorruptionException): T {
        throw ex
    }
}
