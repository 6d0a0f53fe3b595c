/*
 * Turns app lifecycle callbacks into analytics work. Each callback records the current wall-clock
 * time, or takes a monotonic time from its caller, on the calling thread, then hands the real work
 * to the shared task manager. Start and stop emit auto-tracked focus events and flush. The
 * foreground start time is kept between them to compute how long the app was visible.
 * Become-active and resign-active feed the active-session manager.
 */
package com.fenrevel.onedata.android;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.lifecycle.IODAppLifeCycle;
import com.fenrevel.onedata.android.session.ODActiveSessionManager;
import com.fenrevel.onedata.android.tasks.ODTrackTaskManager;
import com.fenrevel.onedata.android.utils.ODLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class ODAppLifeCycleListener implements IODAppLifeCycle {
    private final OneAnalyticsSDK mSdk;
    /**
     * Wall-clock millis of the latest start. It is seeded at construction so that a stop arriving
     * before any start still yields a duration.
     */
    private long mForegroundStartTime;

    ODAppLifeCycleListener(OneAnalyticsSDK sdk) {
        this.mSdk = sdk;
        this.mForegroundStartTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityStart() {
        // The time is captured before queuing so that it reflects when the callback fired, not
        // when the task manager gets round to the task.
        long now = System.currentTimeMillis();
        ODTrackTaskManager.getInstance()
                .executeTask(() -> handleActivityStart(now));
    }

    private void handleActivityStart(long now) {
        this.mForegroundStartTime = now;
        mSdk.autoTrack("focus_in", "login", true, null);
        mSdk.flushAll();
    }

    @Override
    public void onActivityStopped() {
        long now = System.currentTimeMillis();
        ODTrackTaskManager.getInstance()
                .executeTask(() -> handleActivityStopped(now));
    }

    private void handleActivityStopped(long now) {
        long durationMs = now - mForegroundStartTime;
        // A negative value means the wall clock moved back between start and stop. It is logged
        // and clamped to zero rather than sent.
        if (durationMs < 0) {
            ODLog.d("[OneData]", String.format(java.util.Locale.US,
                    "【app life】onActivityStopped 时间不对：开始时间：%d|结束时间：%d",
                    mForegroundStartTime, now));
            durationMs = 0;
        }
        // Seconds with two decimals under a fixed US locale, so the separator is always a dot. For
        // example, 1234 ms becomes "1.23".
        String durationSeconds = String.format(java.util.Locale.US, "%.2f", durationMs / 1000.0);
        try {
            JSONObject props = new JSONObject();
            props.put("duration", durationSeconds);
            mSdk.autoTrack("focus_out", "exit", true, props);
        } catch (JSONException e) {
            ODLog.w("[OneData]", "构建 focus_out 失败: " + e.getMessage());
        }
        mSdk.flushAll();
    }

    @Override
    public void onBecomeActive(long monoMs) {
        ODTrackTaskManager.getInstance()
                .executeTask(() -> {
                    // Session activity is only recorded while the configuration reports enabled.
                    // The resign path below has no such check.
                    if (!ODConfigPrivate.getInstance().isEnabled()) {
                        return;
                    }
                    ODActiveSessionManager.getInstance().activeAtMono(monoMs);
                });
    }

    @Override
    public void onResignActive(long monoMs) {
        ODTrackTaskManager.getInstance()
                .executeTask(() -> ODActiveSessionManager.getInstance().inactiveAtMono(monoMs));
    }

    @Override
    public void onActivityDestroy() {
        ODTrackTaskManager.getInstance()
                .executeTask(this::handleActivityDestroy);
    }

    private void handleActivityDestroy() {
        mSdk.autoTrack("kill_app", "exit", true, null);
    }
}
