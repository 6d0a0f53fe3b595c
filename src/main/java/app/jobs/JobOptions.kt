/*
 * Lets a job be handed to the runner as a flat map of its settings.
 */
package app.jobs

interface JobOptions {
    fun toMap(): Map<String, Any>
}
