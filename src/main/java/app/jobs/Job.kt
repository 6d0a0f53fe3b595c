/*
 * Describes a unit of work for JobManager: an executable, a tag, a debug tag, an optional scope,
 * retry settings and named dependency requirements. Jobs are created only through Builder, whose
 * with- methods change and return the same builder before build() checks and freezes the values.
 * What build() keeps depends on JobManager.instance.active at build time. toMap() flattens the
 * settings for JobRunner, leaves out the coroutine scope, which launch reads directly.
 */
package app.jobs

import kotlinx.coroutines.CoroutineScope
import java.util.UUID
import kotlin.reflect.KClass

class Job<Output : Any?> private constructor(
    val tag: String,
    val debugTag: String,
    val executable: Executable<Output>,
    val coroutineScope: CoroutineScope?,
    private val retryCount: Int,
    private val retryErrors: Set<KClass<out Throwable>>,
    private val dependenciesRequirements: Map<String, DependencyRequirement>
) : JobOptions {

    override fun toMap(): Map<String, Any> {
        return mapOf(
            "tag" to tag,
            "debugTag" to debugTag,
            "executable" to executable,
            "retryCount" to retryCount,
            "retryErrors" to retryErrors,
            "dependenciesRequirements" to dependenciesRequirements,
        )
    }

    class Builder<Output : Any?> {
        private var tag: String? = null

        private var debugTag: String? = null

        private var executable: Executable<Output>? = null

        private var coroutineScope: CoroutineScope? = null

        /**
         * Defaults to 1 when withRetryCount is never called, and is passed through without any
         * range check.
         */
        private var retryCount: Int = 1

        private val retryErrors = mutableSetOf<KClass<out Throwable>>()

        private val dependenciesRequirements = mutableMapOf<String, DependencyRequirement>()

        /**
         * Throws before the tag is looked at if no executable was set; a null or empty tag becomes
         * a random UUID, so untagged jobs do not share a tag.
         */
        @Throws(JobError.ExecutableMissingError::class, JobError.UndefinedDependency::class)
        fun build(): Job<Output> {
            if (executable == null) {
                throw JobError.ExecutableMissingError
            }

            if (tag.isNullOrEmpty()) {
                tag = UUID.randomUUID().toString()
            }

            if (debugTag.isNullOrEmpty()) {
                debugTag = ""
            }

            // debug tag, scope and dependency requirements are only kept while the manager is active
            if (JobManager.instance.active) {
                // Each requirement must name a dependency registered in JobManager, checked
                // against a snapshot, and the first missing identifier is thrown as
                // UndefinedDependency.
                for (requirement in dependenciesRequirements) {
                    if (!JobManager.instance.dependencies.contains(requirement.key)) {
                        throw JobError.UndefinedDependency(requirement.key)
                    }
                }
                return Job(
                    tag!!,
                    debugTag!!,
                    executable!!,
                    coroutineScope,
                    retryCount,
                    retryErrors,
                    dependenciesRequirements,
                )
            }

            // Only the tag, the executable and the retry count carry over here; the retry errors
            // are emptied too, and no dependency is checked.
            return Job(tag!!, "", executable!!, null, retryCount, setOf(), mapOf())
        }

        companion object {
        }

        fun withScope(scope: CoroutineScope): Builder<Output> {
            this.coroutineScope = scope
            return this
        }

        fun withExecutable(executable: () -> Output): Builder<Output> {
            this.executable = object : Executable<Output> {
                override suspend operator fun invoke(): Output {
                    return executable.invoke()
                }
            }

            return this
        }

        fun withRetryCount(retryCount: Int): Builder<Output> {
            this.retryCount = retryCount
            return this
        }

        fun withSuspendExecutable(executable: suspend () -> Output): Builder<Output> {
            this.executable = object : Executable<Output> {
                override suspend operator fun invoke(): Output {
                    return executable.invoke()
                }
            }

            return this
        }

        fun withTag(tag: String): Builder<Output> {
            // The tag's UTF-8 bytes are hashed into a name-based UUID, so withTag("jobA") gives
            // the same tag string on every builder; the fromString branch runs only if that
            // hashing throws.
            val deterministicTag = runCatching {
                UUID.nameUUIDFromBytes(tag.toByteArray()).toString()
            }.getOrElse {
                UUID.fromString(tag).toString()
            }
            this.tag = deterministicTag
            return this
        }

        fun addDependency(dependencyRequirement: DependencyRequirement) {
            // Keyed by identifier, so a second requirement with the same identifier replaces the
            // first; unlike the with- methods, this returns nothing and cannot be chained.
            this.dependenciesRequirements[dependencyRequirement.identifier] =
                dependencyRequirement
        }
    }

    data class DependencyRequirement(
        val identifier: String,
        val options: Map<String, Any> = mapOf()
    )
}
