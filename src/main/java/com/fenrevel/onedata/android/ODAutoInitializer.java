/*
 * A content provider whose onCreate initializes the SDK from the application's manifest meta-data,
 * so setup happens when the app process starts without a call from the host code. It reads the
 * meta-data bundle, honours an opt-out flag and builds a configuration. Only when that
 * configuration passes verification does it apply the auto-track mask and optional session
 * timeout, then pre-initialize. Any throwable from this sequence is caught and logged, so a bad
 * setting does not stop the provider from being created and the host can still initialize by hand.
 * The data methods are inert.
 */
package com.fenrevel.onedata.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrevel.onedata.android.autotrack.AutoTrackEvent;
import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.utils.ODLog;

public final class ODAutoInitializer extends ContentProvider {
    @Override
    public boolean onCreate() {
        long startTime = SystemClock.elapsedRealtime();
        Context ctx = getContext();
        // With no context there is nothing to read. Returning true still lets the provider
        // register.
        if (ctx == null) return true;
        Context appCtx = ctx.getApplicationContext();
        if (appCtx != null) ctx = appCtx;
        try {
            Bundle meta = readMetaData(ctx);
            // Auto-init is on unless the key is present and false. A missing key, or a value that
            // is not a boolean (getBoolean then returns the default true), counts as enabled.
            boolean enabled = !meta.containsKey("OneAnalyticsAutoInitEnabled") || meta.getBoolean("OneAnalyticsAutoInitEnabled", true);
            if (!enabled) {
                ODLog.d("[OneData]", "ODAutoInitializer 已显式关闭");
                return true;
            }
            ODConfig config = configFromMetaData(ctx, meta);
            if (OneAnalyticsSDK.sharedInstance().verifyInitParam(config)) {
                // A missing key falls back to the value of the all-events option.
                int autoTrackEvent = meta.getInt("OneAnalyticsAutoTrackEvent", AutoTrackEvent.ALL.getValue());
                ODConfigPrivate.setAutoTrackEvent(autoTrackEvent);
                // Only a positive value overrides the timeout. An absent key reads as 0 and leaves
                // the SDK's own setting untouched.
                int sessionTimeoutDurationMs = meta.getInt("OneAnalyticsSessionTimeoutDuration", 0);
                if (sessionTimeoutDurationMs > 0) {
                    OneAnalyticsSDK.setSessionTimeoutDuration(sessionTimeoutDurationMs);
                }
                ODLog.d("[OneData]", "ODAutoInitializer.onCreate 开始自动初始化");
                OneAnalyticsSDK.sharedInstance().preInitWithConfig(config, true);
                ODLog.d("[OneData]", "ODAutoInitializer.onCreate 自动初始化完成");
            }
        } catch (Throwable th) {
            ODLog.w("[OneData]", "ODAutoInitializer 初始化失败，回退手动初始化: " + th.getMessage());
        } finally {
            // Runs on every path, including the early return for the disabled case, because
            // finally also executes there.
            ODLog.d("[OneData]", "ODAutoInitializer.onCreate 耗时 " + (SystemClock.elapsedRealtime() - startTime) + "ms");
        }
        return true;
    }

    /**
     * Maps manifest keys onto config fields. Missing string keys become empty strings, which
     * verification later rejects for app id and source flag. Mode defaults to release. Debug mode
     * also raises the SDK log level here, before any verification.
     */
    public static ODConfig configFromMetaData(Context ctx, Bundle meta) {
        ODConfig cfg = new ODConfig();
        cfg.context = ctx;

        cfg.appID = readString(meta,"OneAnalyticsAppId");
        cfg.sourceFlag = readString(meta,"OneAnalyticsSourceFlag");
        cfg.projectID = readString(meta,"OneAnalyticsProjectId");
        cfg.url = readString(meta,"OneAnalyticsServerDomain");
        cfg.mode = meta.getInt("OneAnalyticsMode", ODConstants.OD_RELEASE);
        if (cfg.mode == ODConstants.OD_DEBUG) {
            OneAnalyticsSDK.setLogLevel(ODConstants.OD_LOG_LEVEL_DEBUG);
        }

        return cfg;
    }

    public static Bundle readMetaData(Context ctx) {
        try {
            // Callers never get null: with no meta-data, or a failed lookup, Bundle.EMPTY is
            // returned.
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle b = ai.metaData;
            return b == null ? Bundle.EMPTY : b;
        } catch (Exception e) {
            ODLog.w("[OneData]", "读取自动初始化参数失败: " + e.getMessage());
            return Bundle.EMPTY;
        }
    }

    /**
     * Integers are accepted because a manifest meta-data value written only in digits arrives as
     * an Integer; for example, 12345 becomes "12345". Any other type is logged as an error and
     * treated as empty.
     */
    private static String readString(Bundle bundle, String key) {
        Object val = bundle.get(key);
        if (val == null) return "";
        if (val instanceof String || val instanceof Integer) {
            return String.valueOf(val);
        } else {
            ODLog.e("[OneData]", key + " 配置类型错误，应为字符串，实际为 " + val.getClass().getSimpleName());
            return "";
        }
    }

    // 以下空实现即可
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {return null;}
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {return null;}
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {return null;}
    /**
     * Delete and update report zero affected rows, since the provider holds no data.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {return 0;}
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {return 0;}
}
