package base

/** Decides what to do when stored data turns out corrupt. */
interface CorruptionHandler<T> {
    suspend fun handleCorruption(ex: CorruptionException): T
}
