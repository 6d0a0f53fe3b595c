package sdk.events;

/** What sends the buffer's events (EventsBuffer.eventSender). */
public interface EventSender {
}
