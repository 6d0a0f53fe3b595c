/*
 * Supplies a per-installation identifier. On construction it reads a saved id, and the app update
 * time saved with it, from PreferenceStore. It compares that time with the installed package's
 * current lastUpdateTime and either reuses the id or generates and saves a random UUID. The static
 * flowCounter and flowSeed are shared by every instance and rewritten on each method call, and
 * their parity decides which branch some methods take.
 */
package com.solretix.challenge;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.UUID;

import models.ProfileStore;

public final class AppIdentity {
    private static int flowCounter;
    private static int flowSeed = 1;
    private ProfileStore profile;
    private final ReservedHandle reserved = null;
    private final Context appContext = AppContextProvider.getContext();
    /**
     * Field order matters here. appContext is initialized just above, and loadOrCreateAppId reads
     * it both as its argument and through resolvePackageName, so moving this line above appContext
     * would hand it a null context. The method also writes sdkAppId itself, which this assignment
     * then overwrites with the returned value.
     */
    private String sdkAppId = loadOrCreateAppId(appContext);

    private String resolvePackageName() {
        int i = flowSeed + 114 - 1;
        flowCounter = i % 128;
        if (i % 2 == 0) {
            return this.appContext.getPackageName();
        }
        this.appContext.getPackageName();
        throw null;
    }

    private String loadOrCreateAppId(Context context) {
        int counter = flowCounter;
        int i1 = counter & 0x3f;
        int i2 = ((counter ^ 0x3f | i1) << 1) - ((counter | 0x3f) & ~i1);
        flowSeed = i2 % 128;
        int i3 = i2 % 2 == 0 ? 31 : 73;
        PreferenceStore preferences;
        long storedUpdateTime;
        long lastUpdateTime;
        if (i3 != 31) {
            // Both parity branches read the same two keys, and the saved id lands in sdkAppId; it
            // may be null when nothing was saved.
            preferences = PreferenceStore.getInstance(context);
            this.sdkAppId = preferences.getString("SDKAppID", null);
            storedUpdateTime = preferences.getLong("LastUpdatedTime");
        } else {
            preferences = PreferenceStore.getInstance(context);
            this.sdkAppId = preferences.getString("SDKAppID", null);
            storedUpdateTime = preferences.getLong("LastUpdatedTime");
        }
        try {
            // The installed package's last update time is the reference value. A failed lookup
            // leaves it at 0, which is saved below too, and because a saved 0 is never accepted, a
            // fresh id is generated on every construction while the lookup keeps failing.
            lastUpdateTime = context.getPackageManager().getPackageInfo(resolvePackageName(), 0).lastUpdateTime;
            int counter1 = flowCounter;
            int i5 = (counter1 ^ 0xd) + ((counter1 & 0xd) << 1);
            flowSeed = i5 % 128;
            int i6 = i5 % 2;
        } catch (PackageManager.NameNotFoundException e) {
            lastUpdateTime = 0L;
        }
        // Reuse the stored id only while the app has not been updated since it was generated.
        String storedId = this.sdkAppId;
        if (storedId != null) {
            int i5 = flowSeed + 114;
            int i6 = ((i5 | 0xffffffff) << 1) - ~i5;
            int i7 = i6 % 128;
            flowCounter = i7;
            int i8 = i6 % 2;
            // A zero saved time counts as no valid record, even when an id is present.
            if (storedUpdateTime != 0L) {
                int i9 = i7 + 52 - 1;
                flowSeed = i9 % 128;
                int i10 = i9 % 2;
                // Example: a saved time of 1000 and an installed time of 1000 returns the saved
                // id. After an update to 2000 this check fails and a new UUID replaces it.
                if (storedUpdateTime == lastUpdateTime) {
                    int i11 = i7 & 0x57;
                    int i12 = ~i11 & (i7 | 0x57);
                    int i13 = -(-(i11 << 1));
                    int i14 = ((i12 | i13) << 1) - (i13 ^ i12);
                    flowSeed = i14 % 128;
                    int i15 = i14 % 2;
                    return storedId;
                }
            }
        }
        // This is reached when there is no saved id, the saved time is zero, or the times differ.
        // The new id and the current update time are saved together so the next construction can
        // match them.
        String uuid = UUID.randomUUID().toString();
        preferences.putString("SDKAppID", uuid);
        preferences.putLong("LastUpdatedTime", lastUpdateTime);
        int i5 = flowSeed + 120 - 1;
        flowCounter = i5 % 128;
        int i6 = i5 % 2;
        return uuid;
    }

    public final String getAppId() {
        int counter = flowCounter;
        int i1 = counter & 0x63;
        int i2 = (~i1 & (counter | 0x63)) - ~-(-(i1 << 1)) - 1;
        flowSeed = i2 % 128;
        if (i2 % 2 != 0) {
            String appId = this.sdkAppId;
            counter += 99;
            flowSeed = counter % 128;
            if (counter % 2 == 0) {
                int i3 = 41 / 0;
                return appId;
            }
            return appId;
        }
        throw null;
    }

    public final ProfileStore getProfile() {
        int counter = flowCounter;
        int i1 = counter & ~0xf | ~counter & 0xf;
        int i2 = -(-((counter & 0xf) << 1));
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        int i4 = flowSeed = i3 % 128;
        int i5 = i3 % 2;
        ProfileStore profileStore = this.profile;
        int i6 = i4 + 120 - 1;
        flowCounter = i6 % 128;
        int i7 = i6 % 2;
        return profileStore;
    }
}
