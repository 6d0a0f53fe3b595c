package com.solretix.challenge;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the device settings that describe the environment a challenge runs in. */
public final class SettingsReader {
    private static final String[] GLOBAL_KEYS = {
            Settings.Global.ADB_ENABLED,
            Settings.Global.AUTO_TIME,
            Settings.Global.AUTO_TIME_ZONE,
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
            Settings.Global.AIRPLANE_MODE_ON,
    };
    private final Context context;

    public SettingsReader(Context context) {
        this.context = context;
    }

    /** Each key that has a value, with that value as text. */
    public JSONObject readSettings() throws JSONException {
        ContentResolver resolver = context.getContentResolver();
        JSONObject settings = new JSONObject();
        for (String key : GLOBAL_KEYS) {
            settings.putOpt(key, Settings.Global.getString(resolver, key));
        }
        return settings;
    }
}
