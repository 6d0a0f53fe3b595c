/*
 * Process-wide singleton that holds the dependency registry and a default coroutine scope, and
 * starts jobs. launch() takes one of two paths on the active flag. When active, it runs the job
 * through async(), which hands the job's map form to JobRunner. When inactive, it calls the
 * executable once. Results and errors go to optional callbacks on the coroutine that ran the job.
 */
package app.jobs

import app.core.FtrLogger
import app.core.ResultCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class JobManager private constructor() {
    private val registry = mutableMapOf<String, Dependency>()
    var active = false

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and the other jobs running
     * on it.
     */
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    init {
        register(ParameterizedDependency())
        register(SimpleDependency())
    }

    fun register(dependency: Dependency) {
        // Registering a dependency under an existing identifier replaces the earlier one.
        registry[dependency.identifier] = dependency
    }

    val dependencies: Map<String, Dependency>
        get() {
            // Returns a copy, so callers such as Job.Builder get a snapshot that later register
            // calls do not change.
            return registry.toMap()
        }

    companion object {
        private val _jobManager = JobManager()

        @JvmStatic
        val instance: JobManager
            get() {
                return _jobManager
            }
    }

    @JvmOverloads
    fun <T> launch(
        options: Job<T>,
        onError: ResultCallback<Throwable>? = null,
        onResult: ResultCallback<T>? = null,
    ) {
        if (active) {
            val scope = options.coroutineScope ?: scope

            scope.launch {
                val result = async<T>(options)

                result.onFailure { error ->
                    onError?.onResult(error)
                }
                result.onSuccess { output ->
                    onResult?.onResult(output)
                }
            }
        } else {
            // The inactive path uses the manager scope even when the job has its own scope, and
            // runs the executable only once.
            scope.launch {
                val result = runCatching {
                    val r = options.executable()

                    // A null output skips onResult entirely; an exception thrown by onResult
                    // itself is caught below and reported as an error.
                    if (r != null) {
                        onResult?.onResult(r)
                    }
                }

                result.onFailure { error: Throwable ->
                    FtrLogger.reportThrowable(
                        "FTRJobManager",
                        "task ${options.debugTag} error occurred: $error",
                        error, true
                    )
                    onError?.onResult(error)
                }
            }
        }
    }

    suspend fun <T> async(jobOptions: JobOptions): Result<T> {
        // the runner reports its own outcome as a Result; anything it throws becomes a failure
        return runCatching {
            val jobRunner = JobRunner<T>(jobOptions.toMap())
            jobRunner.execute()
        }.getOrElse { error ->
            Result.failure(error)
        }
    }
}
