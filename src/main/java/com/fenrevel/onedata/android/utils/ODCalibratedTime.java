/*
 * Supplies a wall-clock time that is anchored once to a server timestamp and then advanced by the
 * monotonic elapsedRealtime clock, so later changes to the device clock do not affect it. The
 * constructor captures the monotonic start point, calibrateServerTime sets the anchor on its first
 * successful call only, and currentTimeMillis returns System.currentTimeMillis until then.
 */
package com.fenrevel.onedata.android.utils;

import android.os.SystemClock;

import com.fenrevel.onedata.android.preset.ODPresetDeviceInfo;

public class ODCalibratedTime {

    private volatile boolean isCalibrate = false;

    public static final long RT_CAP_MS = 2000L;

    public static final int CALIBRATE_SUCCESS = 0;

    /** 已经校准过 */
    public static final int CALIBRATE_ALREADY_DONE = 1;

    /** monotonic 基准非法，放弃校准 */
    public static final int CALIBRATE_MONO_INVALID = 2;

    // monotonic 基准
    private final long startSystemMono;

    // 服务器时间基准
    private volatile long startServerTime = 0L;

    public ODCalibratedTime() {
        startSystemMono = SystemClock.elapsedRealtime();

        ODLog.d("[OneData]","⚠️系统时间为:"+ ODPresetDeviceInfo.getDeviceDate());
    }

    public int calibrateServerTime(long serverTimeMs,
                                   long receiveMono,
                                   long roundTripMs) {
        if (isCalibrate) {
            return CALIBRATE_ALREADY_DONE;
        }
        ODLog.d("[OneData]","⚠️服务器返回的服务器时间为:"+ ODExtraTool.convertTimestampToDateTimeUTC(serverTimeMs));

        // Clamps the round trip to the range 0..RT_CAP_MS, e.g. -50 becomes 0 and 3500 becomes
        // 2000.
        long rt = Math.min(Math.max(roundTripMs, 0L), RT_CAP_MS);

        // A receive time earlier than start plus the capped round trip would place the request
        // before this object's monotonic start, so calibration is refused and can be retried.
        if (receiveMono < startSystemMono + rt) {
            ODLog.w("[OneData]","⚠️校时放弃(mono_invalid): rd_end=" + receiveMono
                    + " < start=" + startSystemMono + " + cappedRt=" + rt
                    + " (rt=" + roundTripMs + ")");
            return CALIBRATE_MONO_INVALID;
        }

        // Projects the server time back onto the monotonic start. Example: server 1,000,000, rt
        // 200, start 5,000 and receive 8,000 give 1,000,000 + 200 − 3,000 = 997,200.
        startServerTime = serverTimeMs + rt - (receiveMono - startSystemMono);
        isCalibrate = true;

        ODLog.d("[OneData]","⚠️校时锚点:gotServerTime="+ODExtraTool.convertTimestampToDateTimeUTC(serverTimeMs)+", startServerTime=" + ODExtraTool.convertTimestampToDateTimeUTC(startServerTime) + ", startMono="
                + startSystemMono + ", rd_end=" + receiveMono + ", rd=" + roundTripMs);
        return CALIBRATE_SUCCESS;
    }


    public long currentTimeMillis() {
        // Requiring a positive anchor also falls back to the system clock when the computed anchor
        // came out zero or negative.
        if (isCalibrate && startServerTime > 0) {
            long deltaMs = SystemClock.elapsedRealtime() - startSystemMono;
            return startServerTime + deltaMs;
        }
        return System.currentTimeMillis();
    }


    public boolean getIsCalibrate() {
        return isCalibrate;
    }

    public long getStartServerTime() {
        return startServerTime;
    }

    public long getStartSystemMono() {
        return startSystemMono;
    }
}
