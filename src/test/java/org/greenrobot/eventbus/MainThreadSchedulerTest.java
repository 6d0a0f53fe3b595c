/*
 * Checks that MainThreadScheduler tells the main thread from a worker thread, and that the poster
 * it creates for EventBus delivers events on the main looper. The test class is itself the
 * subscriber: onEvent appends to received. A SubscriberMethod for onEvent is wrapped in a
 * Subscription and enqueued by hand.
 */
package org.greenrobot.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.threading.MainThreadScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// In EventBus's package: a poster's enqueue takes a Subscription, which only that package can make.
@RunWith(RobolectricTestRunner.class)
public class MainThreadSchedulerTest {
    public final List<String> received = new ArrayList<>();

    public void onEvent(String event) {
        received.add(event);
    }

    @Test
    public void postsRunOnTheMainLooper() throws Exception {
        MainThreadScheduler scheduler = new MainThreadScheduler();
        assertTrue(scheduler.isMainThread());
        // Starts as true, so the check fails unless the worker really ran and reported false.
        AtomicBoolean onWorker = new AtomicBoolean(true);
        Thread worker = new Thread(() -> onWorker.set(scheduler.isMainThread()));
        worker.start();
        worker.join();
        assertFalse(onWorker.get());

        SubscriberMethod method = new SubscriberMethod(getClass().getMethod("onEvent", String.class), String.class,
                ThreadMode.MAIN, 0, false);
        scheduler.createPoster(EventBus.getDefault()).enqueue(new Subscription(this, method), "hi");
        // Nothing arrives until the main looper is idled, so enqueue posts the event even when
        // called on the main thread.
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("hi"), received);
    }
}
