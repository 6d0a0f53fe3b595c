/*
 * Declares a memberless object that has exactly one instance, created on first access.
 */
package app.content

internal object Singleton
