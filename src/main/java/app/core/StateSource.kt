/*
 * Exposes a read-only StateFlow that holds the current value of type T.
 */
package app.core

import kotlinx.coroutines.flow.StateFlow

interface StateSource<T> {
    val state: StateFlow<T>
}
