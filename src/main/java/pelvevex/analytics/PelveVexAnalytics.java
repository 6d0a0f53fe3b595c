package pelvevex.analytics;

import log.Logger;

import org.json.JSONObject;

/** Events that the survey page tracks: each needs a name, and is logged. */
public final class PelveVexAnalytics {

    private PelveVexAnalytics() {
    }

    /** The error answer for an event without a name, else null. */
    public static String track(JSONObject params) {
        String event = params == null ? "" : params.optString("event", "").trim();
        if (event.isEmpty()) {
            return "missing_event";
        }
        JSONObject props = params.optJSONObject("props");
        Logger.info("PelveVexAnalytics", "track " + event + (props == null ? "" : " " + props));
        return null;
    }
}
