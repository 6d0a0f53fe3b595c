package app.threading;

import android.os.Looper;

import app.eventbus.HandlerScheduler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.MainThreadSupport;

public class MainThreadScheduler implements MainThreadSupport {
    /**
     * Creates a scheduler bound to the main looper
     *
     * @param bus event bus
     * @return scheduler
     */
    @Override
    public HandlerScheduler createPoster(EventBus bus) {
        // Every scheduler this factory creates posts to the main looper, whichever thread calls
        // createPoster.
        return new HandlerScheduler(bus, Looper.getMainLooper(), 10);
    }

    /**
     * Check if current thread is main thread
     *
     * @return true if running on main thread
     */
    @Override
    public boolean isMainThread() {
        // Compares loopers, so a background thread with no looper (myLooper() returns null) gives
        // false.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
