package app.core

/** A value that its owner posts and others read. */
class ObservableValue<T>(initial: T) {
    @Volatile
    var value: T = initial
        private set

    fun post(newValue: T) {
        value = newValue
    }
}
