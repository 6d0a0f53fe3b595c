/*
 * Forwards every activity lifecycle callback to LifecycleHub as a LifecycleMessage that carries
 * the event and a weak reference to the activity. The Bundle is passed only for creation and state
 * saving. On resume, the hub's app state moves from ON_BACKGROUND to ON_FOREGROUND before the
 * resume event is posted, so the foreground change is posted first.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    override fun onActivityDestroyed(activity: Activity) {
        // Wrapping the activity in a WeakReference keeps queued or stored messages from holding a
        // destroyed activity in memory.
        LifecycleHub.events().post(LifecycleMessage(LifecycleEvent.ON_DESTROYED, WeakReference(activity), null))
    }

    override fun onActivityPaused(activity: Activity) {
        LifecycleHub.events().post(LifecycleMessage(LifecycleEvent.ON_PAUSED, WeakReference(activity), null))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        LifecycleHub.events().post(LifecycleMessage(LifecycleEvent.ON_CREATED, WeakReference(activity), savedInstanceState))
    }

    override fun onActivityResumed(activity: Activity) {
        // Only a current value of ON_BACKGROUND triggers the change; any other value is left as it
        // is and nothing extra is posted.
        if (LifecycleHub.appState().value == LifecycleEvent.ON_BACKGROUND) {
            LifecycleHub.appState().post(LifecycleEvent.ON_FOREGROUND)
        }

        LifecycleHub.events().post(LifecycleMessage(LifecycleEvent.ON_RESUMED, WeakReference(activity), null))
    }

    override fun onActivityStarted(activity: Activity) {
        LifecycleHub.events().post(LifecycleMessage(LifecycleEvent.ON_STARTED, WeakReference(activity), null))
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        LifecycleHub.events().post(LifecycleMessage(LifecycleEvent.ON_SAVE_INSTANCE, WeakReference(activity), outState))
    }

    override fun onActivityStopped(activity: Activity) {
        LifecycleHub.events().post(LifecycleMessage(LifecycleEvent.ON_STOPPED, WeakReference(activity), null))
    }
}
