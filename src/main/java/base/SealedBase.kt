/*
 * Empty covariant sealed root; its subclasses must share this module and package.
 */
package base

sealed class SealedBase<out T>
