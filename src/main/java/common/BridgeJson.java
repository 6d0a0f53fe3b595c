package common;

import org.json.JSONObject;

/**
 * The envelope of the page bridges: requests {"action":…,"params":{…}}, answers {"code":0,"msg":"ok"[,"data":…]}
 * or {"code":-1,"msg":error}.
 */
public final class BridgeJson {

    private BridgeJson() {
    }

    /** Null for text that is not a JSON object. */
    public static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static String action(JSONObject request) {
        return request == null ? "" : request.optString("action", "");
    }

    /** Null when the request has no params object. */
    public static JSONObject payload(JSONObject request) {
        return request == null ? null : request.optJSONObject("params");
    }

    public static String ok() {
        return answer(0, "ok", null);
    }

    public static String okData(Object data) {
        return answer(0, "ok", data);
    }

    public static String error(String error) {
        return answer(-1, error, null);
    }

    private static String answer(int code, String msg, Object data) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", code);
            answer.put("msg", msg);
            if (data != null) {
                answer.put("data", data);
            }
        } catch (Exception ignored) {
        }
        return answer.toString();
    }
}
