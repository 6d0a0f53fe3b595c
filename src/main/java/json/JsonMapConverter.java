/*
 * Recursively converts org.json objects and arrays into React Native writable maps and arrays,
 * with toWritableMap and toWritableArray calling each other for nested values. Both apply the same
 * type checks in the same order, so a value converts the same way under a key or in an array.
 */
package json;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/** Turns a JSONObject into the WritableMap that RN events carry, nested objects and arrays included. */
public class JsonMapConverter {

    public static WritableMap toWritableMap(JSONObject json) {
        WritableMap map = new JavaOnlyMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // A key missing from the object and a JSON null both become an explicit null entry.
            if (value == null || value == JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof JSONObject) {
                map.putMap(key, toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    public static WritableArray toWritableArray(JSONArray json) {
        WritableArray array = new JavaOnlyArray();
        // The loop walks the indices in order, so the array keeps the JSON element order.
        for (int i = 0; i < json.length(); i++) {
            Object value = json.opt(i);
            if (value == null || value == JSONObject.NULL) {
                array.pushNull();
            } else if (value instanceof JSONObject) {
                array.pushMap(toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(toWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }
}
