/*
 * Keeps one app-supplied JSONObject of extra properties in a static field.
 * setCustomCommonProperties replaces it wholesale, unsetSuperProperty removes one key from it in
 * place, and collectProperties returns it wrapped under the key "ext".
 */
package com.fenrevel.onedata.android.preset;

import com.fenrevel.onedata.android.utils.ODLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义公共属性类
 */
public class ODCustomCommonProperties {

    /**
     * 自定义公共属性
     */
    private static volatile JSONObject _commonProperties;

    /**
     * 收集自定义公共属性
     *
     * @return 以 "ext" 为键包装的自定义公共属性
     */
    public synchronized static JSONObject collectProperties() {
        JSONObject ext = new JSONObject();
        try {
            // When nothing is set, or the set object has no keys, the result is an empty object
            // rather than one holding an empty "ext".
            if (_commonProperties != null && _commonProperties.length() > 0) {
                // The stored object itself is placed under "ext", so a later unsetSuperProperty
                // also changes objects returned earlier.
                ext.put("ext", _commonProperties);
            }
        } catch (JSONException e) {
            ODLog.w("[OneData]", "转换自定义事件JSON报错：" + e.toString());
        }

        return ext;
    }

    /**
     * 设置自定义公共属性
     *
     * @param properties 自定义属性集合
     */
    public static void setCustomCommonProperties(JSONObject properties) {
        // Not synchronized; volatile makes the new reference visible to other threads. The
        // caller's own object is kept, so the caller's later edits show up here too.
        _commonProperties = properties;
    }

    /**
     * 删除指定自定义属性
     *
     * @param key 自定义属性的key
     */
    public synchronized static void unsetSuperProperty(String key) {
        if (_commonProperties != null) {
            if (_commonProperties.has(key)) {
                _commonProperties.remove(key);
            }
        }
    }
}
