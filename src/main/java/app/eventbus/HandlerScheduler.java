/*
 * Lets code outside EventBus's package create its looper-bound poster.
 */
package app.eventbus;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;

/** EventBus's looper poster with a public constructor. */
public class HandlerScheduler extends HandlerPoster {
    /**
     * Events go out on looper's thread, and each handled message runs for at most
     * maxMillisInsideHandleMessage.
     */
    public HandlerScheduler(EventBus eventBus, Looper looper, int maxMillisInsideHandleMessage) {
        super(eventBus, looper, maxMillisInsideHandleMessage);
    }
}
