/*
 * Lazily creates one process-wide wrapper over a private SharedPreferences file. Whatever Context
 * later callers pass, they all get the first instance.
 */
package com.solretix.challenge;

import android.content.Context;
import android.content.SharedPreferences;

/** The challenge SDK's values kept in SharedPreferences. */
public final class PreferenceStore {
    private static volatile PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("com.solretix.challenge", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // store. The second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    // Keeps the application context so the singleton never holds on to an
                    // Activity.
                    instance = new PreferenceStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /** 0 when the key is absent. */
    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putString(String key, String value) {
        // apply() returns before the disk write finishes, but the new value is readable at once
        // through getString.
        preferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
