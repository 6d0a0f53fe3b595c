package attestation

import app.jobs.Job

/**
 * Add dependency for Authentication data
 */
fun Job.Builder<*>.addAuthDependency() = apply {
    // Applies to the receiver, so the same builder is returned for chaining.
    addDependency(
        Job.DependencyRequirement(
            identifier = "authentication_dependency"
        )
    )
}
