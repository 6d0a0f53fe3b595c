/*
 * Builds a JSONObject through chained calls. JSONException is logged instead of thrown, so a chain
 * always runs to the end. Conditional puts skip absent values and empty nested objects.
 */
package com.fenrevel.onedata.android.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** 链式构建 {@link JSONObject}。 */
public final class ODJsonObject {
    private final JSONObject impl = new JSONObject();

    /**
     * A value org.json rejects, such as a non-finite double, is logged and left out, and the chain
     * continues.
     */
    public ODJsonObject put(String name, Object value) {
        try {
            impl.put(name, value);
        } catch (JSONException e) {
            ODLog.w("[OneData]", e.toString());
        }
        return this;
    }

    /**
     * Nested objects that are null or have no keys are left out.
     */
    public ODJsonObject putIfNonEmpty(String name, JSONObject nested) {
        if (nested != null && nested.length() != 0) {
            try {
                impl.put(name, nested);
            } catch (JSONException e) {
                ODLog.w("[OneData]", e.toString());
            }
        }
        return this;
    }

    /** 非 null、非空字符串、非 "null" 字符串时写入 */
    public ODJsonObject putIfPresent(String name, Object value) {
        if (ODExtraTool.isNullPlaceholder(value)) {
            return this;
        }
        try {
            impl.put(name, value);
        } catch (JSONException e) {
            ODLog.w("[OneData]", e.toString());
        }
        return this;
    }

    /**
     * Returns the live object, not a copy, so later puts on this builder also change it.
     */
    public JSONObject unwrap() {
        return impl;
    }
}
