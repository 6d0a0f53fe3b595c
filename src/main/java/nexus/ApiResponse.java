package nexus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed response envelope: business code/message, the {@code data} object
 * (empty when absent) and its {@code list} array (empty when absent).
 */
public final class ApiResponse {
    public final int code;
    public final String message;
    public final JSONObject data;
    public final JSONArray list;

    /**
     * Null inputs are normalised, so readers never need to null-check message, data or list.
     */
    public ApiResponse(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message == null ? "" : message;
        this.data = data == null ? new JSONObject() : data;
        // optJSONArray yields null when "list" is absent or not an array, and either case gives an
        // empty list.
        JSONArray arr = this.data.optJSONArray("list");
        this.list = arr == null ? new JSONArray() : arr;
    }
}
