/*
 * Suspending helpers that run a Job through the shared JobManager and return its Result.
 */
package app.jobs

suspend fun <T> asyncJob(options: Job<T>) : Result<T> {
    return JobManager.instance.async(options)
}

suspend fun <T> Job<T>.runAsync(): Result<T> = asyncJob(this)
