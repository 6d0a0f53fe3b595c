package sdk.events;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.json.JSONException;
import org.json.JSONObject;

/** An event: its type, creation time and data, and the file checks it may run (none by default). */
public class BaseEvent {
    public final EventType type;
    public final long timestamp;
    public final JSONObject data = new JSONObject();
    public Lazy lazyConfig = LazyKt.lazyOf(new FileCheck[0]);

    public BaseEvent(EventType type) {
        this(type, System.currentTimeMillis());
    }

    public BaseEvent(EventType type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    /** {"eventType", "timestamp", "data"}: a new object on each call. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("eventType", type.endpoint);
            json.put("timestamp", timestamp);
            json.put("data", new JSONObject(data.toString()));
        } catch (JSONException ignored) {
        }
        return json;
    }
}
