/*
 * Runs a job described by an options map. Each required dependency must be registered and must
 * report itself satisfied, a timeout option limits each attempt, and failed attempts are retried
 * within retryCount and retryErrors.
 */
package app.jobs

import kotlinx.coroutines.withTimeout
import kotlin.reflect.KClass

/** Runs one job from its [Job.toMap] form: checks its dependencies, then runs and retries the executable. */
class JobRunner<T>(private val options: Map<String, Any>) {
    @Suppress("UNCHECKED_CAST")
    suspend fun execute(): Result<T> {
        val executable = options["executable"] as Executable<T>
        val retryCount = options["retryCount"] as? Int ?: 0
        val retryErrors = options["retryErrors"] as? Set<KClass<out Throwable>> ?: emptySet()
        val requirements = options["dependenciesRequirements"] as? Map<String, Job.DependencyRequirement> ?: emptyMap()
        // When several requirements carry a timeout, the last one iterated wins.
        var timeout: Long? = null
        for ((id, requirement) in requirements) {
            val dependency = JobManager.instance.dependencies[id]
            if (dependency == null || !dependency.satisfy(requirement.options)) {
                // A dependency that is unregistered or unsatisfied fails the job before the
                // executable ever runs.
                return Result.failure(JobError.UnsatisfiedDependency(id))
            }
            (requirement.options[ParameterizedDependency.TIMEOUT] as? Number)?.let { timeout = it.toLong() }
        }
        var retries = 0
        while (true) {
            val limit = timeout
            // A timeout throws TimeoutCancellationException, and runCatching turns it into an
            // ordinary failure that may be retried.
            val result = runCatching { if (limit != null) withTimeout(limit) { executable() } else executable() }
            val error = result.exceptionOrNull() ?: return result
            // With retryCount 2 the executable runs at most three times; a non-empty retryErrors
            // also stops at the first error that is not one of its classes.
            if (retries >= retryCount || (retryErrors.isNotEmpty() && retryErrors.none { it.isInstance(error) })) {
                return result
            }
            retries++
        }
    }
}
