/*
 * Reads and writes typed values in one private preferences file named by NAME, picking the typed
 * getter or putter from the runtime class of the value or default; types other than Boolean,
 * Integer, Long and Float are kept as strings.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own settings, kept in SharedPreferences. */
public class MySharedPreferences {
    private static final String NAME = "MySharedPreferences";

    public static class SharedPreferencesUtil {
        private final SharedPreferences preferences;

        private SharedPreferencesUtil(Context context) {
            // The application context is used so the wrapper holds no activity; every instance
            // reads the same file.
            preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }

        public static SharedPreferencesUtil getInstance(Context context) {
            return new SharedPreferencesUtil(context);
        }

        /** Reads the value stored under key, typed as the default is; the default when none is stored. */
        public Object getData(String key, Object defaultValue) {
            // The default picks the getter: a value stored under another type makes the typed
            // getter throw ClassCastException, and a null default reads a string.
            if (defaultValue instanceof Boolean) {
                return preferences.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return preferences.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                return preferences.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return preferences.getFloat(key, (Float) defaultValue);
            }
            return preferences.getString(key, defaultValue == null ? null : defaultValue.toString());
        }

        public void saveData(String key, Object value) {
            SharedPreferences.Editor editor = preferences.edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                // Anything else, such as a Double 1.5, is stored as the string "1.5" and must be
                // read back with a String default.
                editor.putString(key, value == null ? null : value.toString());
            }
            // apply updates the in-memory values at once and writes to disk in the background,
            // without reporting failure.
            editor.apply();
        }
    }
}
