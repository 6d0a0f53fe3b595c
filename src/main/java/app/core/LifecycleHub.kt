package app.core

import android.app.Activity
import android.os.Bundle
import java.lang.ref.WeakReference

enum class LifecycleEvent {
    ON_CREATED, ON_STARTED, ON_RESUMED, ON_PAUSED, ON_STOPPED, ON_SAVE_INSTANCE, ON_DESTROYED, ON_FOREGROUND, ON_BACKGROUND
}

/** One activity lifecycle callback, as [ActivityLifecycleTracker] posts it. */
data class LifecycleMessage(val event: LifecycleEvent, val activity: WeakReference<Activity>, val bundle: Bundle?)

/** The activity lifecycle messages and the app's foreground/background state. */
object LifecycleHub {
    private val events = ObservableValue<LifecycleMessage?>(null)
    private val appState = ObservableValue(LifecycleEvent.ON_BACKGROUND)

    fun events(): ObservableValue<LifecycleMessage?> = events

    fun appState(): ObservableValue<LifecycleEvent> = appState
}
