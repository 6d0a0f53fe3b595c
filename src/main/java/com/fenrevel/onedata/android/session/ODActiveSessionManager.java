/*
 * Tracks the current session ID and turns foreground/background transitions, given as monotonic
 * timestamps, into active and inactive notifications. activeAtMono starts an active period,
 * rotating the session ID when the background gap reached the timeout, and schedules an hourly
 * report. inactiveAtMono ends the period and passes the elapsed active time to InactiveHandler.
 * While the app stays active, each hourly report runs on ODTrackTaskManager, reports the time
 * since mActiveMono, moves that start forward and reschedules itself. A generation counter lets
 * cancellation cancel reports already handed off. Until init receives both handlers, no callbacks
 * are made.
 */
package com.fenrevel.onedata.android.session;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fenrevel.onedata.android.tasks.ODTrackTaskManager;
import com.fenrevel.onedata.android.utils.ODLog;

import java.util.UUID;

/**
 * 活跃会话管理器，单例维护当前活跃会话 ID 与前后台切换
 * - 负责将前后台切换对齐为活跃/非活跃语义：
 *   - 启动或切回前台时进入活跃状态
 *   - 切到后台时通知外部更新累计的会话时长
 *   - 后台超过超时时长后，进入下一次活跃时创建新会话
 */
public final class ODActiveSessionManager {

    /**
     * 后台超过 30 分钟后，切回前台将生成新的会话 ID
     */
    private static final long DEFAULT_SESSION_TIMEOUT_DURATION_MS = 30 * 60 * 1000L;
    /**
     * 最大会话上报间隔
     * - 防止长时间保持前台导致会话上报时长过大
     * - 执行后立即更新活跃开始时间
     */
    private static final long SESSION_REPORT_INTERVAL_MS = 1 * 60 * 60 * 1000L;

    /**
     * 活跃会话管理器单例
     */
    private static final ODActiveSessionManager INSTANCE = new ODActiveSessionManager();

    public static ODActiveSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * 会话超时时长(ms)
     */
    private static volatile long sSessionTimeoutDurationMs = DEFAULT_SESSION_TIMEOUT_DURATION_MS;

    /**
     * 计时 Handler，用于在主线程调度每小时一次的会话上报
     */
    private final Handler mTimerHandler = new Handler(Looper.getMainLooper());

    /**
     * 当前活跃会话 ID，在创建后可能会从多线程访问，因此需使用 volatile
     */
    private volatile String mActiveSessionId = UUID.randomUUID().toString();
    private boolean mIsActive;
    /**
     * 当前/上次活跃时间戳（单调时钟）
     * - 活跃期间：当前活跃开始时间
     * - 非活跃期间：上次活跃开始时间
     */
    private long mActiveMono;
    /**
     * 上次非活跃时间戳（单调时钟）
     */
    private long mInactiveMono;
    /**
     * 活跃状态变化回调
     */
    private ActiveHandler mActiveHandler;
    private InactiveHandler mInactiveHandler;
    /**
     * 会话上报任务代号，用于取消任务
     */
    private int mSessionReportGeneration;
    /**
     * 会话上报任务
     */
    private Runnable mSessionReportRunnable;

    private ODActiveSessionManager() {}

    /**
     * 设置会话超时时长
     * - 默认会话超时时长为 30 分钟
     * - 小于等于 0 的值会被忽略
     *
     * @param timeoutDuration 使用毫秒
     */
    public static void setSessionTimeoutDuration(long timeoutDuration) {
        // Zero or negative values are rejected and the previous timeout is kept; an accepted value
        // applies from the next session check.
        if (timeoutDuration <= 0) {
            ODLog.e("[OneData]", "会话超时时长必须是大于 0 的毫秒数，已忽略: " + timeoutDuration);
            return;
        }

        sSessionTimeoutDurationMs = timeoutDuration;
    }

    public String getActiveSessionId() {
        return mActiveSessionId;
    }

    public void init(ActiveHandler activeHandler, InactiveHandler inactiveHandler) {
        // Both handlers must be non-null; otherwise the call is ignored and any earlier handlers
        // stay in place.
        if (activeHandler != null && inactiveHandler != null) {
            mActiveHandler = activeHandler;
            mInactiveHandler = inactiveHandler;
        }
    }

    /**
     * Marks the manager inactive without recording mInactiveMono or reporting a duration, so the
     * next activeAtMono cannot rotate the session from this point.
     */
    public void invalidate() {
        mIsActive = false;
        cancelEngagementReport();
    }

    public void activeAtMono(long activeMono) {
        // Repeated calls while active are ignored, so the active start time is not reset.
        if (mIsActive) return;
        boolean sessionChanged = changeSessionIfNeededAtMono(activeMono);
        // mInactiveMono is 0 only before any inactive transition, or after invalidate while
        // active. So onActive fires on a cold start or a new session, but not on a return within
        // the timeout.
        boolean notifyActive = sessionChanged || mInactiveMono == 0L;
        mIsActive = true;
        mInactiveMono = 0L;
        mActiveMono = activeMono;
        if (notifyActive) {
            // 会话发生变更、或无后台时间（新进程冷启）时，通知活跃状态
            if (mActiveHandler != null) {
                mActiveHandler.onActive();
            }
        }
        scheduleEngagementReport();
    }

    public void inactiveAtMono(long inactiveMono) {
        if (!mIsActive) return;
        mIsActive = false;
        mInactiveMono = inactiveMono;
        cancelEngagementReport();
        invokeInactiveHandler(inactiveMono);
    }

    // 活跃状态变化回调
    public interface ActiveHandler {
        void onActive();
    }
    public interface InactiveHandler {
        void onInactive(long durationMs);
    }

    /**
     * 如果后台时间超过会话超时时长，则切换会话 ID
     *
     * @return 是否切换了会话 ID
     */
    private boolean changeSessionIfNeededAtMono(long currentMono) {
        long lastMono = mInactiveMono;
        // A current reading earlier than the inactive mark never rotates the session. With the
        // default timeout, going inactive at 1,000,000 and active at 2,900,000 is a 1,900,000 ms
        // gap, at least 1,800,000, so a new UUID is made.
        if (lastMono == 0L || currentMono < lastMono) return false;
        long duration = currentMono - lastMono;
        if (duration < sSessionTimeoutDurationMs) return false;
        mActiveSessionId = UUID.randomUUID().toString();
        return true;
    }

    /**
     * 安排每小时一次的会话上报任务
     */
    private void scheduleEngagementReport() {
        // 取消已调度任务
        cancelEngagementReport();

        // 安排下一次任务
        final int generation = mSessionReportGeneration;
        // The main-thread runnable only hands work to the task manager. The generation captured
        // here lets a report already queued there drop itself if cancelEngagementReport ran
        // meanwhile, which removeCallbacks cannot undo.
        mSessionReportRunnable = () -> {
            ODTrackTaskManager.getInstance().executeTask(() -> {
                if (!mIsActive || mSessionReportGeneration != generation) return;
                long currentMono = SystemClock.elapsedRealtime();
                // Reports the past interval while staying active, then moves mActiveMono forward,
                // so the next report or the real inactive call does not count the same time twice.
                invokeInactiveHandler(currentMono);
                mActiveMono = currentMono;
                scheduleEngagementReport();
            });
        };
        mTimerHandler.postDelayed(mSessionReportRunnable, SESSION_REPORT_INTERVAL_MS);
    }

    private void cancelEngagementReport() {
        // The counter is incremented even when no runnable is pending, so any report already
        // handed to the executor is invalidated.
        mSessionReportGeneration++;
        if (mSessionReportRunnable == null) return;
        mTimerHandler.removeCallbacks(mSessionReportRunnable);
        mSessionReportRunnable = null;
    }

    /**
     * 调用非活跃状态处理器
     */
    private void invokeInactiveHandler(long currentMono) {
        // A timestamp earlier than the active start reports 0 rather than a negative duration.
        long durationMs = currentMono >= mActiveMono ? currentMono - mActiveMono : 0L;
        if (mInactiveHandler != null) {
            ODLog.i("[OneData]", "invokeInactiveHandler: duration: " + durationMs + "毫秒，sessionId: " + mActiveSessionId);
            mInactiveHandler.onInactive(durationMs);
        }
    }
}
