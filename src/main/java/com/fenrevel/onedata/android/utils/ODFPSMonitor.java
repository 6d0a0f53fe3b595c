/*
 * Measures the main thread's frame rate by counting Choreographer frames over windows of at least
 * one second, repeated about every ten seconds. start posts the first window to the main looper.
 * beginWindow resets the counters and registers the frame callback. doFrame re-registers itself
 * until the window closes, then stores the rate and schedules the next window. Only mCurrentFps is
 * volatile, so other threads read the rate through it.
 */
package com.fenrevel.onedata.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

/** 主线程帧率采样：每隔一段时间用 Choreographer 统计 1 秒内的帧数。 */
public final class ODFPSMonitor implements Choreographer.FrameCallback {
    private static final long WINDOW_NANOS = 1_000_000_000L;
    private static final long SAMPLE_INTERVAL_MS = 10_000L;
    private static volatile ODFPSMonitor ins;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Runnable mSample = this::beginWindow;
    private boolean mStarted;
    private long mWindowStart;
    private int mFrames;
    private volatile int mCurrentFps;

    private ODFPSMonitor() {}

    public static ODFPSMonitor getInstance() {
        if (ins == null) {
            synchronized (ODFPSMonitor.class) {
                if (ins == null) {
                    ins = new ODFPSMonitor();
                }
            }
        }
        return ins;
    }

    /** 可在任意线程调用，重复调用无效。 */
    public synchronized void start() {
        if (mStarted) return;
        mStarted = true;
        mMainHandler.post(mSample);
    }

    /** 最近一次采样的帧率，首次采样完成前为 0。 */
    public int getCurrentFps() {
        return mCurrentFps;
    }

    private void beginWindow() {
        mWindowStart = 0;
        mFrames = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Zero marks that no frame has arrived yet; the first frame only records the start time
        // and is not counted.
        if (mWindowStart == 0) {
            mWindowStart = frameTimeNanos;
        } else {
            mFrames++;
            long elapsed = frameTimeNanos - mWindowStart;
            if (elapsed >= WINDOW_NANOS) {
                // For example, 60 frames spaced 16.67 ms after the first one end about 1.0002e9 ns
                // later, giving round(59.99) = 60.
                mCurrentFps = (int) Math.round(mFrames * 1e9 / elapsed);
                mMainHandler.postDelayed(mSample, SAMPLE_INTERVAL_MS);
                return;
            }
        }
        Choreographer.getInstance().postFrameCallback(this);
    }
}
