/*
 * Defines the suspending callable that a Job invokes to produce its output.
 */
package app.jobs

interface Executable<Output:Any?> {
    suspend operator fun invoke(): Output
}
