/*
 * Reads and writes three persisted values in one private SharedPreferences file, using static
 * getter and setter pairs that each open the file through get. Writes use apply(). That means they
 * reach disk asynchronously, while later reads in the same process see the new value at once.
 */
package com.fenrevel.onedata.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class ODPrefsHelper {

    private static final String SP_MAIN = "com.onedata.analyse";

    private static final String KEY_AUTO_INCREASE_ID = "one_auto_increase_id";
    private static final String KEY_AUTO_DEVICE_ID = "auto_device_id";
    private static final String KEY_LAST_INSTALL_TIME = "lastInstallTime";

    private ODPrefsHelper() {
    }

    private static SharedPreferences get(Context context) {
        // MODE_PRIVATE restricts the file to this app. Each call looks the file up again instead
        // of holding a reference.
        return context.getSharedPreferences(SP_MAIN, Context.MODE_PRIVATE);
    }

    // ---- auto increase id ----

    public static long getAutoIncreaseId(Context context) {
        // Returns 0 when no id has ever been saved.
        return get(context).getLong(KEY_AUTO_INCREASE_ID, 0);
    }

    public static void saveAutoIncreaseId(Context context, long id) {
        get(context).edit().putLong(KEY_AUTO_INCREASE_ID, id).apply();
    }

    // ---- auto device id ----

    public static String getAutoDeviceId(Context context) {
        // Returns an empty string when nothing was saved, which
        // ODPresetCommonProperties.getAutoDeviceId reads as "not generated yet".
        return get(context).getString(KEY_AUTO_DEVICE_ID, "");
    }

    public static void saveAutoDeviceId(Context context, String id) {
        get(context).edit().putString(KEY_AUTO_DEVICE_ID, id).apply();
    }

    // ---- last install time ----

    public static long getLastInstallTime(Context context) {
        return get(context).getLong(KEY_LAST_INSTALL_TIME, 0);
    }

    public static void saveLastInstallTime(Context context, long time) {
        get(context).edit().putLong(KEY_LAST_INSTALL_TIME, time).apply();
    }
}
