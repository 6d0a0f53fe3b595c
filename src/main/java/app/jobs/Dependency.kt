package app.jobs

/** Something a job needs before it runs; registered with [JobManager] under its identifier. */
abstract class Dependency {
    abstract val identifier: String

    abstract suspend fun satisfy(options: Map<String, Any>): Boolean
}

/** A built-in dependency with no options: always satisfied. */
class SimpleDependency : Dependency() {
    override val identifier = ID

    override suspend fun satisfy(options: Map<String, Any>) = true

    companion object {
        const val ID = "simple_dependency"
    }
}

/** A built-in dependency that carries run options such as `timeout` (ms) to the runner. */
class ParameterizedDependency : Dependency() {
    override val identifier = ID

    override suspend fun satisfy(options: Map<String, Any>) = true

    companion object {
        const val ID = "parameterized_dependency"
        const val TIMEOUT = "timeout"
    }
}
