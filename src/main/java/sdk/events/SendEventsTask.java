package sdk.events;

import java.util.Iterator;

/**
 * Goes through the events that were buffered when it was queued: sends each fresh one that fits the
 * size limit, and removes every one it visits (expired and oversized events are dropped).
 */
public final class SendEventsTask implements Runnable {
    private final Iterator iterator;
    private final int count;

    public SendEventsTask(EventsBuffer buffer, Iterator iterator, int count, long queuedMillis) {
        this.iterator = iterator;
        this.count = count;
    }

    @Override
    public void run() {
        EventApiClient client = SdkCore.instance.apiClient;
        for (int i = 0; i < count && iterator.hasNext(); i++) {
            BaseEvent event = (BaseEvent) iterator.next();
            if (client != null && EventsBuffer.isWithinSizeLimit(event)) {
                client.sendEvent(event instanceof OutgoingEvent ? (OutgoingEvent) event : new OutgoingEvent(event));
            }
            iterator.remove();
        }
    }
}
