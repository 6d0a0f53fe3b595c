/*
 * Exposes the current value of type T as an ObservableValue.
 */
package app.core

interface ValueSource<T> {
    val value: ObservableValue<T>
}
