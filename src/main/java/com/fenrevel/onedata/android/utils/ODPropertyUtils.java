/*
 * Checks and bounds event data. Names must start with a letter and be at most 50 characters long.
 * Property values are checked for type and numeric range, and problems are only logged.
 * truncatedOverflowValues builds a copy of a JSON tree with every string cut to at most 1024 UTF-8
 * bytes through truncatedUTF8String and cutToBytes, which never split a multi-byte character;
 * strings under the key crash_detail stay whole.
 */
package com.fenrevel.onedata.android.utils;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ODPropertyUtils {
    /**
     * One letter, then up to 49 letters, digits or underscores, so 1 to 50 characters: "a_1"
     * passes, while "1a" and "_a" fail.
     */
    private static final Pattern KEY_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d_]{0,49}$", Pattern.CASE_INSENSITIVE);

    /**
     * 校验事件名称或者属性中的字段名是否有效
     *
     * @return true:有效
     *         false:无效
     */
    public static boolean isValidEventOrPropertyName(String name) {
        if (TextUtils.isEmpty(name)) {
            ODLog.e("[OneData]", "[事件名]或[属性中的字段名]为空");
            return false;
        }
        boolean isValid = KEY_PATTERN.matcher(name).matches();
        if (!isValid) {
            ODLog.e("[OneData]", "[事件名]或[属性中的字段名] [" + name + "] 无效。必须以英文字母开头，可以包含字母、数字和“_”，最大长度为50。");
        }
        return isValid;
    }

    // 校验 properties 参数，问题只记录日志
    public static boolean isValidProperty(JSONObject properties) {
        // A null object counts as valid; the result is true on every path, and the per-key name
        // check below is only logged, so callers cannot use this to reject properties.
        if (properties == null) {
            return true;
        }

        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            isValidEventOrPropertyName(key);
            try {
                Object value = properties.get(key);
                if (!(value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Date || value instanceof JSONArray || value instanceof JSONObject)) {
                    ODLog.e("[OneData]", "属性中的字段名[" + key + "]对应的值类型必须是String, Number, Boolean, Date, JSONObject or JSONArray");
                }
                if (value instanceof Number) {
                    double doubleValue = ((Number) value).doubleValue();
                    // Any Number is converted to double before comparing, so for example
                    // 10000000000000 is logged while 9999999999999 is not.
                    if (doubleValue > 9999999999999.998 || doubleValue < -9999999999999.998) {
                        ODLog.e("[OneData]", "[" + value + "]无效，长度必须在[-9999999999999.999,9999999999999.999]之间");
                    }
                }
            } catch (JSONException e) {
                ODLog.w("[OneData]", "checkProperty 异常: " + e.getMessage());
            }
        }
        return true;
    }

    /**
     * 把字符串按 UTF-8 编码并且截取到指定的字节长度
     */
    public static byte[] cutToBytes(String str, int byteCount) {
        try {
            byte[] strBytes = str.getBytes(StandardCharsets.UTF_8);
            if (strBytes.length <= byteCount) {
                return strBytes;
            }

            // 切割位置上是字符的首字节（单字节字符或多字节字符的首字节），直接截取
            if ((strBytes[byteCount] & 0xC0) != 0x80) {
                return Arrays.copyOf(strBytes, byteCount);
            }

            int index = 0;
            /* 下列情况说明是UTF-8的第一个字节
             * strBytes[i] & 0x80 == 0  ，表示是英文字母(例如：01011010 & 10000000 = 0，满足)
             * strBytes[i] & 0x40 == 0x40 ，表示是中文字符的首字节(例如：11100100 & 01000000 = 01000000，满足)
             */
            while ((strBytes[byteCount - index - 1] & 0x80) > 0 && (strBytes[byteCount - index - 1] & 0x40) != 0x40) {
                index++;
            }
            int lastIndex = byteCount - index - 1;

            // 首字节属于多字节字符时，丢弃该字符
            if ((strBytes[lastIndex] & 0x80) > 0) {
                return Arrays.copyOf(strBytes, lastIndex);
            } else {
                return Arrays.copyOf(strBytes, lastIndex + 1);
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "cutToBytes 异常: " + e.getMessage());
            // Any failure, such as a null string or a negative byteCount, gives an empty array.
            return new byte[0];
        }
    }

    public static JSONObject truncatedOverflowValues(JSONObject properties) {
        if (properties == null) {
            return null;
        }
        try {
            // The tree is copied, not edited; the cast holds because a JSONObject input comes back
            // as a JSONObject, either the copy or, on error, the input itself.
            return (JSONObject) truncatedValue(properties, null);
        } catch (Exception e) {
            ODLog.w("[OneData]", "truncatedOverflowValues 异常: " + e.getMessage());
        }
        return properties;
    }

    /**
     * Each Java char encodes to at most 3 UTF-8 bytes, so with maxLength 1024 a string of up to
     * 341 chars is returned without encoding it; an empty cut keeps the original string.
     */
    private static String truncatedUTF8String(String property, int maxLength) {
        // 按一个字符最多占3个字节估算，不超过 maxLength 时不用编码计算可以直接返回
        if (property != null && property.length() * 3 > maxLength) {
            // 判断字符串实际编码占用的长度
            if (property.getBytes(StandardCharsets.UTF_8).length <= maxLength) {
                return property;
            }
            // 对 UTF8 编码的属性进行截断
            byte[] byteArr = ODPropertyUtils.cutToBytes(property, maxLength);
            if (byteArr.length > 0) {
                property = new String(byteArr, StandardCharsets.UTF_8);
            }
        }
        return property;
    }

    /**
     * key is the name the value was stored under; array elements inherit their parent's key, so
     * strings inside a crash_detail array are also kept whole.
     */
    private static Object truncatedValue(Object obj, String key) {
        try {
            if (obj instanceof String) {
                String value = (String) obj;

                // crash_detail 的内容不进行截断
                if ("crash_detail".equals(key)) {
                    return value;
                }

                int maxByte = 1024;

                String newString = truncatedUTF8String(value, maxByte);

                // Truncation is detected by comparing char counts; the log shows the original byte
                // size and the 1024 limit, not the new size.
                if (newString.length() < value.length()) {
                    ODLog.e("[OneData]", "字符串超长已截断: key=" + (key == null ? "" : key)
                            + ", bytes=" + value.getBytes(StandardCharsets.UTF_8).length
                            + " -> " + maxByte);
                }
                return newString;
            } else if (obj instanceof JSONObject) {
                JSONObject newObject = new JSONObject();
                JSONObject jsonObj = (JSONObject) obj;
                Iterator<String> keys = jsonObj.keys();
                String nextKey;
                while (keys.hasNext()) {
                    nextKey = keys.next();
                    Object objVal = jsonObj.opt(nextKey);
                    Object newObj = truncatedValue(objVal, nextKey);
                    newObject.put(nextKey, newObj);
                }
                return newObject;
            } else if (obj instanceof JSONArray) {
                JSONArray array = (JSONArray) obj;
                JSONArray newArray = new JSONArray();

                for (int i = 0; i < array.length(); i++) {
                    Object item = array.opt(i);
                    Object newItem = truncatedValue(item, key);
                    newArray.put(newItem);
                }
                return newArray;
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "truncatedValue 异常: " + e.getMessage());
        }
        // Numbers, booleans, nulls and other values come back unchanged, and so does the original
        // object or array when copying throws.
        return obj;
    }
}
