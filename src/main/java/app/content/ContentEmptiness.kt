/*
 * Treats content as empty only when it is NoContent, unwrapping delegating wrappers recursively.
 */
package app.content

internal fun OutgoingContent.isEmpty(): Boolean = when (this) {
    is OutgoingContent.NoContent -> true
    is OutgoingContent.DelegatingContent -> this.delegate.isEmpty()
    else -> false
}
