/*
 * Errors raised while jobs are built, each with a fixed message that names the dependency
 * identifier where there is one.
 */
package app.jobs

sealed class JobError(override val message: String) : Throwable() {
    object ExecutableMissingError : JobError("executable is missing")
    data class UndefinedDependency(val identifier: String) :
        JobError("Dependency $identifier is undefined")

    data class UnsatisfiedDependency(val identifier: String) :
        JobError("Dependency $identifier is unsatisfied")
}
