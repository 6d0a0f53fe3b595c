/*
 * Strips credential-like and location-like fields from JSON trace data before it is reported.
 * sanitize dispatches on the value's type and recurses through objects and arrays, building new
 * containers. It also parses strings that look like a JSON object or array, so embedded payloads
 * get the same treatment. isSensitiveKey decides which object keys are dropped.
 */
package com.ralrano.rn.account.analytics;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TraceSanitizer {
    // 需要剔除的字段名（已转小写并去掉下划线和连字符）
    private static final Set<String> EXACT_KEYS = Collections.unmodifiableSet(new HashSet<String>() {{
        add("ak");
        add("sk");
        add("accesskey");
        add("secretkey");
        add("pwd");
        add("authorization");
        add("gps");
        add("ip");
    }});

    private TraceSanitizer() {}

    public static boolean isSensitiveKey(String key) {
        if (key == null) {
            return false;
        }

        // Matching ignores case, underscores and hyphens, so "Access_Key" and "access-key" both
        // become "accesskey". "refresh_token" becomes "refreshtoken" and is dropped by the suffix
        // rule, while "tokenType" is kept.
        String normalized = key.toLowerCase(Locale.US)
            .replace("_", "")
            .replace("-", "");
        return EXACT_KEYS.contains(normalized)
            || normalized.endsWith("token")
            || normalized.contains("password")
            || normalized.contains("secret");
    }

    public static Object sanitize(Object value) {
        // JSONObject.NULL is returned as is so explicit JSON nulls survive; numbers and booleans
        // fall through unchanged.
        if (value == null || value == JSONObject.NULL) {
            return value;
        }

        if (value instanceof JSONObject) {
            return sanitizeObject((JSONObject) value);
        }

        if (value instanceof JSONArray) {
            return sanitizeArray((JSONArray) value);
        }

        if (value instanceof String) {
            return sanitizeString((String) value);
        }

        return value;
    }

    private static JSONArray sanitizeArray(JSONArray input) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < input.length(); i++) {
            Object sanitized = sanitize(input.opt(i));
            // Null slots from opt are skipped, so the output can be shorter than the input and
            // later indices shift down.
            if (sanitized != null) {
                result.put(sanitized);
            }
        }
        return result;
    }

    public static JSONObject sanitizeObject(JSONObject input) {
        JSONObject result = new JSONObject();
        if (input == null) {
            return result;
        }

        Iterator<?> keys = input.keys();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            if (isSensitiveKey(key)) {
                // A sensitive key is removed together with its whole value, without looking into
                // nested content.
                continue;
            }

            Object sanitized = sanitize(input.opt(key));
            if (sanitized != null) {
                try {
                    // If put rejects a value, only that key is lost and the rest of the object is
                    // still copied.
                    result.put(key, sanitized);
                } catch (JSONException ignored) {
                }
            }
        }
        return result;
    }

    // 字符串形式的 JSON 也做同样的清洗，解析失败则原样返回
    private static String sanitizeString(String input) {
        String trimmed = input.trim();
        // Only strings whose trimmed form opens with a brace or bracket are parsed; others come
        // back untouched, surrounding whitespace included.
        if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) {
            return input;
        }

        try {
            if (trimmed.startsWith("{")) {
                // A parsed string is re-serialized, so "{\"pwd\":\"x\",\"a\":1}" comes back as
                // "{\"a\":1}" and the original spacing is lost.
                return sanitizeObject(new JSONObject(trimmed)).toString();
            }
            return sanitizeArray(new JSONArray(trimmed)).toString();
        } catch (JSONException ignored) {
            return input;
        }
    }
}
