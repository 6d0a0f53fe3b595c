package app.core

/** A value whose changes are posted to its observers. */
class ObservableValue<T>(initial: T) {
    private val observers = mutableListOf<(T) -> Unit>()

    @Volatile
    var value: T = initial
        private set

    fun post(newValue: T) {
        value = newValue
        synchronized(observers) { observers.toList() }.forEach { it(newValue) }
    }

    fun observe(listener: (T) -> Unit) {
        synchronized(observers) { observers.add(listener) }
    }
}
