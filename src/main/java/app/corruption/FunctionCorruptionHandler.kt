package app.corruption

import base.CorruptionException
import base.CorruptionHandler

/**
 * CorruptionHandler that provides the exception to the provided [produceNewData] function
 */

class FunctionCorruptionHandler<T>(
    private val produceNewData: (CorruptionException) -> T
) : CorruptionHandler<T> {
    /**
     * produceNewData is not suspending and runs directly here, and anything it throws reaches the
     * caller.
     */
    override suspend fun handleCorruption(ex: CorruptionException): T {
        return produceNewData.invoke(ex)
    }
}
