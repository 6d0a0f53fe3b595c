package sdk.events;

import java.util.Iterator;

import org.json.JSONException;

/** An event handed to EventApiClient.sendEvent. */
public class OutgoingEvent extends BaseEvent {
    public OutgoingEvent(EventType type) {
        super(type);
    }

    /** The same type, time and data as another event. */
    public OutgoingEvent(BaseEvent source) {
        super(source.type, source.timestamp);
        try {
            for (Iterator<String> keys = source.data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, source.data.opt(key));
            }
        } catch (JSONException ignored) {
        }
    }
}
