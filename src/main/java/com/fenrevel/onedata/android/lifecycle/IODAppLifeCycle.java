package com.fenrevel.onedata.android.lifecycle;

/**
 * App lifecycle observer.
 *
 * <p>Implementations receive callbacks on the activity and app focus transitions produced by
 * {@link ODAppLifeCycleManager}.</p>
 */
public interface IODAppLifeCycle {

    /**
     * App start.
     *
     * <p>This is the moment when the first Activity of App is STARTED.</p>
     */
    void onActivityStart();

    /**
     * An Activity was DESTROYED while no started Activity is left.
     */
    void onActivityDestroy();

    /**
     * The last started Activity of App was STOPPED.
     */
    void onActivityStopped();

    /**
     * App became active, which means at least one started Activity has window focus.
     *
     * @param activeMonoRealtime monotonic receive time of the active transition
     */
    void onBecomeActive(long activeMonoRealtime);

    /**
     * App left the foreground.
     *
     * @param mono_ms monotonic receive time of the resign-active callback
     */
    void onResignActive(long mono_ms);
}
