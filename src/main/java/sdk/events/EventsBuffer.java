/*
 * Holds pending events in a concurrent queue and passes batch work to its executor. sendAllEvents
 * checks that the SDK is active and the queue is non-empty. It then compares buffered plus active
 * network requests with the configured maximum: if the total is over, it schedules
 * ClearExpiredEventsTask and returns false; otherwise it schedules SendEventsTask. isExpired and
 * isWithinSizeLimit read the event TTL and the maximum event size from the shared config.
 */
package sdk.events;

import app.core.SdkLogger;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public final class EventsBuffer {
    public final ConcurrentLinkedQueue events = new ConcurrentLinkedQueue();
    public final ExecutorService executor = SystemUtils.newExecutor();
    public EventSender eventSender;

    /**
     * Expired events are rejected first. Size is the UTF-8 byte length of the event JSON and must
     * be strictly below the limit: with a limit of 1000, a 1000-byte event is rejected. A null
     * config raises an exception, which is caught, and the method returns false.
     */
    public static boolean isWithinSizeLimit(BaseEvent event) {
        try {
            if (isExpired(event)) {
                return false;
            }
            SdkCore sdk = SdkCore.instance;
            settings.SdkConfig config;
            synchronized (sdk) {
                config = sdk.config;
            }

            long sizeInBytes = event.toJson().toString().getBytes(StandardCharsets.UTF_8).length;
            StringBuilder sb = new StringBuilder();
            sb.append("Trying to process event: ").append(event.type).append(" Event size: ").append(sizeInBytes).append("B");
            return sizeInBytes < config.getMaxEventSize();
        } catch (Exception ex) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Got exception while processing event: ").append(ex.getMessage());
        }
        return false;
    }

    /**
     * The iterator is created on the calling thread and passed to the task together with the count
     * and start time. ConcurrentLinkedQueue iterators are weakly consistent, so events added later
     * may or may not be seen.
     */
    public final void clearExpiredEvents() {
        long startMillis = System.currentTimeMillis();

        final int amountOfEventsBeforeClear = this.events.size();
        final Iterator itEvent = this.events.iterator();

        this.executor.execute(new ClearExpiredEventsTask(this, itEvent, amountOfEventsBeforeClear, startMillis));

        long elapsedTimeMillis = System.currentTimeMillis() - startMillis;
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Queueing 'CLEAR EXPIRED EVENTS' took ").append(elapsedTimeMillis);
    }

    public static boolean isExpired(BaseEvent event) {
        SdkCore sdk = SdkCore.instance;
        settings.SdkConfig config;
        synchronized (sdk) {
            config = sdk.config;
        }

        // A null event or null config counts as expired. With a timestamp of 10000 and a TTL of 5
        // s, the event expires once the current time passes 15000.
        return event == null || config == null || event.timestamp + (config.getEventTtlSeconds() * 1000) < System.currentTimeMillis();
    }

    /**
     * Queues all buffered events for sending.
     *
     * @return false if the SDK is not active or the events could not be queued
     */
    public final boolean sendAllEvents() {
        SdkCore sdk = SdkCore.instance;

        if (!sdk.isActive(false)) {
            return false;
        }
        if (this.events.size() == 0) {
            return true;
        }

        try {
            EventApiClient apiClient = sdk.apiClient;
            // With 40 buffered events, 15 active requests and a maximum of 50, the total of 55
            // triggers a clear of expired events and nothing is sent. A null apiClient counts as
            // zero active requests.
            int inFlight = this.events.size() + (apiClient == null ? 0 : apiClient.httpClient.getActiveRequestCount());
            settings.SdkConfig config;
            synchronized (sdk) {
                config = sdk.config;
            }
            if (inFlight > config.getMaxQueueSize()) {
                clearExpiredEvents();
                return false;
            }

            long startMillis = System.currentTimeMillis();
            final int amountOfEventsBeforeSend = this.events.size();
            final Iterator itEvent = this.events.iterator();
            this.executor.execute(new SendEventsTask(this, itEvent, amountOfEventsBeforeSend, startMillis));
            long doneTime = System.currentTimeMillis();
            long elapsedTimeMillis = doneTime - startMillis;
            StringBuilder sb = new StringBuilder();
            sb.append("QUEUE ALL EVENTS to network took ").append(elapsedTimeMillis);
            return true;
        } catch (RejectedExecutionException ex) {
            String extra = "EventsBuffer::internalSendAllEvents() Failed to execute submission, got ex: " + ex.getMessage();
            SdkCore.instance.sendDebugMessage(extra, null);
            return false;
        } catch (Exception ex) {
            SdkLogger.error("EventsBuffer", "Failed to create a thread that will process all buffered events. ex: " + ex.getMessage());
            String extra = "Failed to create a thread that will process all buffered events.";
            SdkCore.instance.sendDebugMessage(extra, null);
            return false;
        }
    }
}
