package bridge;

import common.BridgeJson;

import org.json.JSONObject;

/** The survey page's names for the bridge envelope of common.BridgeJson. */
public final class BridgeMessages {

    private BridgeMessages() {
    }

    public static JSONObject parse(String text) {
        return BridgeJson.parse(text);
    }

    public static String action(JSONObject request) {
        return BridgeJson.action(request);
    }

    public static JSONObject params(JSONObject request) {
        return BridgeJson.payload(request);
    }

    public static String ok() {
        return BridgeJson.ok();
    }

    public static String okWithData(Object data) {
        return BridgeJson.okData(data);
    }

    public static String error(String error) {
        return BridgeJson.error(error);
    }

    /** State text as a JSON object; an empty one when it is not JSON object text. */
    public static Object toJson(String state) {
        JSONObject json = BridgeJson.parse(state);
        return json == null ? new JSONObject() : json;
    }
}
