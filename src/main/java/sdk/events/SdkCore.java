package sdk.events;

import app.core.SdkLogger;

import org.json.JSONObject;

/** The event SDK's process-wide state: its config, lifecycle state, signing switch and API client. */
public final class SdkCore {
    public static final SdkCore instance = new SdkCore();

    public settings.SdkConfig config;
    public SdkState state = SdkState.STARTING;
    public boolean signingEnabled;
    public EventApiClient apiClient;

    public static SdkCore getInstance() {
        return instance;
    }

    public synchronized settings.SdkConfig getConfig() {
        return config;
    }

    /** True while the SDK is ACTIVE; logInactive logs the state otherwise. */
    public synchronized boolean isActive(boolean logInactive) {
        boolean active = state == SdkState.ACTIVE;
        if (!active && logInactive) {
            SdkLogger.error("SdkCore", "SDK is not active, state: " + state);
        }
        return active;
    }

    /** Sends the message (and extra, if any) as an ERROR event through the API client. */
    public void sendDebugMessage(String message, Object extra) {
        EventApiClient client = apiClient;
        if (client == null) {
            SdkLogger.error("SdkCore", message);
            return;
        }
        try {
            OutgoingEvent event = new OutgoingEvent(EventType.ERROR);
            event.data.put("message", message);
            if (extra != null) {
                event.data.put("extra", String.valueOf(extra));
            }
            client.sendEvent(event);
        } catch (Exception e) {
            SdkLogger.logError("SdkCore", "Failed to send debug message", e);
        }
    }
}
