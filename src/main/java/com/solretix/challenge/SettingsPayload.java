/*
 * Wraps the settings gathered by SettingsReader into a JSON object under the key SettingsData.
 */
package com.solretix.challenge;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsPayload implements Serializable {
    private static int flowCounter;
    private static int flowSeed = 1;
    private final SettingsReader settingsReader;

    SettingsPayload(Context context) {
        this.settingsReader = new SettingsReader(context);
    }

    public final JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            // putOpt adds the entry only when the value is non-null, so a null reading leaves the
            // object empty instead of storing a null.
            jSONObject.putOpt("SettingsData", this.settingsReader.readSettings());
            int i = flowSeed + 42 - 1;
            flowCounter = i % 128;
            int i1 = i % 2;
        } catch (JSONException e) {
            // A JSON failure is logged with code 13101, and the method still returns the object,
            // possibly empty, so callers never receive null.
            ChallengeLog.getInstance().logError("13101", e.getLocalizedMessage(), null);
        }
        int seed = flowSeed;
        int i = seed & 0x77;
        int i1 = (seed | 0x77) & ~i;
        int i2 = i << 1;
        int i3 = (i1 ^ i2) + ((i1 & i2) << 1);
        flowCounter = i3 % 128;
        int i4 = i3 % 2;
        return jSONObject;
    }
}
