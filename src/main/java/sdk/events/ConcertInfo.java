package sdk.events;

import java.util.UUID;

/** The id that ties together the events of this process run (the x-forter-concert header). */
public final class ConcertInfo {
    public static final ConcertInfo current = new ConcertInfo(UUID.randomUUID().toString());

    public volatile String value;

    public ConcertInfo(String value) {
        this.value = value;
    }
}
