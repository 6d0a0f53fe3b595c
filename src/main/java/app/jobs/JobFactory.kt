package app.jobs

/** Builds jobs that carry a run timeout. */
object JobFactory {
    fun <T> create(builder: Job.Builder<T>, timeoutMillis: Long): Job.Builder<T> {
        builder.addDependency(
            Job.DependencyRequirement(ParameterizedDependency.ID, mapOf(ParameterizedDependency.TIMEOUT to timeoutMillis))
        )
        return builder
    }
}
