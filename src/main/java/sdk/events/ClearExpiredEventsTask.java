package sdk.events;

import java.util.Iterator;

/** Removes the expired ones among the events that were buffered when it was queued. */
public final class ClearExpiredEventsTask implements Runnable {
    private final Iterator iterator;
    private final int count;

    public ClearExpiredEventsTask(EventsBuffer buffer, Iterator iterator, int count, long queuedMillis) {
        this.iterator = iterator;
        this.count = count;
    }

    @Override
    public void run() {
        for (int i = 0; i < count && iterator.hasNext(); i++) {
            if (EventsBuffer.isExpired((BaseEvent) iterator.next())) {
                iterator.remove();
            }
        }
    }
}
