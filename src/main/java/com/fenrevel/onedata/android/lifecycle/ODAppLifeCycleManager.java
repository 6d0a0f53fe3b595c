/*
 * Turns Android activity callbacks into app-level lifecycle events for a weakly held
 * IODAppLifeCycle observer. Started activities are tracked in a weak-reference list and created
 * ones in a weak map, and one lock guards both. The list going from empty to non-empty or back
 * signals app start and stop. The map emptying outside a configuration change signals destroy. A
 * per-activity window-focus listener works with the started list in updateActiveState: becoming
 * active is reported at once, and resigning only after a one-second delay on the main handler.
 * Activities whose earlier callbacks were missed are added on resume, pause or focus.
 */
package com.fenrevel.onedata.android.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.debug.ODLiveDebugManager;
import com.fenrevel.onedata.android.preset.ODPresetTecInfo;
import com.fenrevel.onedata.android.utils.ODLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 监听App生命周期
 */

public class ODAppLifeCycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities counted as started, matched by identity. An empty list means no started activity,
     * which drives the start and stop notifications and makes the app inactive.
     */
    private final List<WeakReference<Activity>> mStartedActivityList = new ArrayList<>();

    /**
     * 已创建且尚未销毁的 Activity（弱引用持有）
     */
    private final Map<Activity, Boolean> mAliveActivities = new WeakHashMap<>();

    /**
     * Guards mStartedActivityList and mAliveActivities, and the persistAutoIncreaseId calls made
     * from these callbacks.
     */
    private final Object mActivityLifecycleCallbacksLock = new Object();

    /**
     * Held weakly, so the observer must be kept alive elsewhere; once it is collected, lifeCycle()
     * returns null and notifications are dropped.
     */
    private WeakReference<IODAppLifeCycle> mAppLifeCycle;

    /**
     * Set on start, resume or attachCurrentActivity and never cleared in this class, so it reports
     * whether a started activity was ever seen.
     */
    private volatile boolean mHasStartedActivity;
    private volatile boolean mHasHandledFirstActivity;

    /**
     * Read only by the first onActivityCreated; setting it after that has no effect.
     */
    private volatile Runnable mOnFirstActivityCreated;

    /**
     * 监听每一个 Activity 自身的 window 焦点状态
     * 记录所有具备窗口焦点的 Activity，只要有一个就表示应用在前台活跃
     */
    private final Map<Activity, WindowFocusListener> mFocusListeners = new WeakHashMap<>();
    /**
     * True while a delayed confirmResignActive is queued on mMainHandler.
     */
    private boolean mIsResignPending;
    /**
     * True between an onBecomeActive and the matching onResignActive, so repeated focus or start
     * events do not notify again.
     */
    private boolean mHasNotifiedActive;

    /**
     * How long inactivity must last before onResignActive fires. For example, switching between
     * two activities briefly loses focus and regains it well within 1000 ms, so no resign/active
     * pair is reported.
     */
    private static final long INACTIVE_CONFIRM_DELAY_MS = 1000;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Taken when the app first looked inactive, not when the delay ran out, so onResignActive
     * reports the earlier moment.
     */
    private long mResignActiveMono;
    /**
     * One fixed Runnable instance, so removeCallbacks can cancel exactly the pending post.
     */
    private final Runnable mConfirmResignActive = () -> confirmResignActive();

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        ODLog.d("[OneData]", "⚠️ onActivityCreated");
        synchronized (mActivityLifecycleCallbacksLock) {
            // Records every created activity so onActivityDestroyed can tell when the last one is
            // gone.
            mAliveActivities.put(activity, Boolean.TRUE);
        }
        if (mHasHandledFirstActivity) {
            return;
        }
        // Marked before running, so a runnable that throws is not retried for later activities.
        mHasHandledFirstActivity = true;
        try {
            Runnable runnable = mOnFirstActivityCreated;
            if (runnable != null) {
                runnable.run();
            }
        } catch (Throwable e) {
            ODLog.w("[OneData]", "onActivityCreated 异常: " + e);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        ODLog.d("[OneData]", "⚠️ onActivityStarted");
        mHasStartedActivity = true;
        try {
            synchronized (mActivityLifecycleCallbacksLock) {
                // An empty list before this activity is added marks the move from no started
                // activity. The light sensor registration and onActivityStart happen once per such
                // move.
                if (mStartedActivityList.isEmpty()) {
                    ODPresetTecInfo.registerLightSensor(activity.getApplicationContext());
                    IODAppLifeCycle appLifeCycle = lifeCycle();
                    if (appLifeCycle != null) {
                        appLifeCycle.onActivityStart();
                    }
                }
                // Skips duplicates, for example when a resume or focus event already added this
                // activity.
                if (notStartedActivity(activity, false)) {
                    mStartedActivityList.add(new WeakReference<>(activity));
                }
            }
            // Runs outside the lock; this start may complete the active condition if a focused
            // window is already tracked.
            updateActiveState();
        } catch (Throwable e) {
            ODLog.w("[OneData]", "onActivityStarted 异常: " + e);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        ODLog.d("[OneData]", "⚠️ onActivityResumed");
        mHasStartedActivity = true;
        try {
            synchronized (mActivityLifecycleCallbacksLock) {
                // Also recorded here, so activities created before the SDK registered still count
                // as alive.
                mAliveActivities.put(activity, Boolean.TRUE);
                // Adds an activity whose onActivityStarted was missed, without firing
                // onActivityStart.
                if (notStartedActivity(activity, false)) {
                    ODLog.i("[OneData]", "onActivityResumed: the SDK was initialized after the onActivityStart of " + activity);
                    mStartedActivityList.add(new WeakReference<>(activity));
                }
            }
            // Attached on each resume. attachFocusListener replays the current focus at once, so a
            // window that was already focused is picked up.
            attachFocusListener(activity);
            ODLiveDebugManager.getInstance().showFloatingBallIfNeeded(activity);
        } catch (Throwable e) {
            ODLog.w("[OneData]", "onActivityResumed 异常: " + e);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        ODLog.d("[OneData]", "⚠️ onActivityPaused");
        try {
            synchronized (mActivityLifecycleCallbacksLock) {
                // Same late-registration catch-up as on resume, for activities first seen while
                // pausing.
                mAliveActivities.put(activity, Boolean.TRUE);
                if (notStartedActivity(activity, false)) {
                    ODLog.i("[OneData]", "onActivityPaused: the SDK was initialized after the onActivityStart of " + activity);
                    mStartedActivityList.add(new WeakReference<>(activity));
                }
            }
        } catch (Throwable e) {
            ODLog.w("[OneData]", "onActivityPaused 异常: " + e);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        ODLog.d("[OneData]", "⚠️ onActivityStopped");
        try {
            synchronized (mActivityLifecycleCallbacksLock) {
                // Removes the activity from the list. If it was never listed, all stop handling,
                // including updateActiveState, is skipped.
                if (notStartedActivity(activity, true)) {
                    ODLog.i("[OneData]", "onActivityStopped: the SDK might be initialized after the onActivityStart of " + activity);
                    return;
                }

                // Checked after removal. For example, with A and B started, stopping A leaves [B]
                // and nothing fires; stopping B empties the list and triggers onActivityStopped,
                // id persistence and sensor unregistration.
                if (mStartedActivityList.isEmpty()) {
                    IODAppLifeCycle appLifeCycle = lifeCycle();
                    if (appLifeCycle != null) {
                        appLifeCycle.onActivityStopped();
                    }
                    ODConfigPrivate.getInstance().persistAutoIncreaseId();
                    ODPresetTecInfo.unregisterLightSensor();
                }
            }
            // An emptied list makes the app inactive, which schedules the delayed resign if active
            // had been notified.
            updateActiveState();
        } catch (Throwable e) {
            ODLog.w("[OneData]", "onActivityStopped 异常: " + e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        ODLog.d("[OneData]", "⚠️ onActivitySaveInstanceState");
        try {
            synchronized (mActivityLifecycleCallbacksLock) {
                // Persists the auto-increase id on every state save, under the same lock as the
                // other persist calls.
                ODConfigPrivate.getInstance().persistAutoIncreaseId();
            }
        } catch (Throwable e) {
            ODLog.w("[OneData]", "onActivitySaveInstanceState 异常: " + e);
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        ODLog.d("[OneData]", "⚠️ onActivityDestroyed");
        try {
            synchronized (mActivityLifecycleCallbacksLock) {
                // 只有所有 Activity 都销毁完毕才上报 kill_app，
                // 避免进程内仍有 Activity 存活时误判为进程终止
                mAliveActivities.remove(activity);
                // isChangingConfigurations excludes a recreate such as a rotation. For example, a
                // lone activity rotating empties the map, but no destroy is reported.
                if (mAliveActivities.isEmpty() && !activity.isChangingConfigurations()) {
                    ODLog.i("[OneData]", "【app life】所有 Activity 已销毁，上报 kill_app");
                    IODAppLifeCycle appLifeCycle = lifeCycle();
                    if (appLifeCycle != null) {
                        appLifeCycle.onActivityDestroy();
                    }
                } else {
                    ODLog.d("[OneData]", String.format(Locale.US, "【app life】Activity 销毁，但仍有 %d 个 Activity 存活，不上报 kill_app", mAliveActivities.size()));
                }
                // Persisted on every destroy, whichever branch ran.
                ODConfigPrivate.getInstance().persistAutoIncreaseId();
            }
        } catch (Throwable e) {
            ODLog.w("[OneData]", "onActivityDestroyed 异常: " + e);
        }
        // Runs outside the lock after the destroy handling; dropping the listener removes its
        // focus from the active computation.
        detachFocusListener(activity);
    }

    /**
     * Wraps the observer in a WeakReference; null clears it.
     */
    public void setIAppLifeCycle(IODAppLifeCycle appLifeCycle) {
        mAppLifeCycle = appLifeCycle == null ? null : new WeakReference<>(appLifeCycle);
    }

    public void setOnFirstActivityCreated(Runnable runnable) {
        mOnFirstActivityCreated = runnable;
    }

    // SDK 初始化晚于 Activity 生命周期回调时，由外部主动补挂当前 Activity 的焦点监听
    public void attachCurrentActivity(Activity activity) {
        // Set at once, before the posted attach runs, so hasStartedActivity is true right after
        // this call.
        mHasStartedActivity = true;
        // Posted to the main looper, and the activity is checked again when the post runs because
        // it may have finished in the meantime.
        mMainHandler.post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            attachFocusListener(activity);
        });
    }

    public boolean hasStartedActivity() {
        return mHasStartedActivity;
    }

    @Nullable
    private IODAppLifeCycle lifeCycle() {
        WeakReference<IODAppLifeCycle> appLifeCycle = mAppLifeCycle;
        return appLifeCycle == null ? null : appLifeCycle.get();
    }

    /**
     * Linear scan comparing referents by identity. It returns true when the activity is absent;
     * with shouldRemove, it removes only the first match.
     */
    private boolean notStartedActivity(Activity activity, boolean shouldRemove) {
        Iterator<WeakReference<Activity>> iterator = mStartedActivityList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == activity) {
                if (shouldRemove) {
                    iterator.remove();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 在对应 Activity 的 DecorView 上注册窗口焦点监听。
     */
    private void attachFocusListener(Activity activity) {
        try {
            // One listener per activity; repeated resumes reuse it.
            if (mFocusListeners.containsKey(activity)) return;
            View decorView = activity.getWindow().getDecorView();
            WindowFocusListener listener = new WindowFocusListener(activity);
            decorView.getViewTreeObserver().addOnWindowFocusChangeListener(listener);
            mFocusListeners.put(activity, listener);
            // 补发：监听注册时焦点可能已到位，避免错过（窗口焦点变化统一走 updateActiveState）
            listener.onWindowFocusChanged(activity.hasWindowFocus());
        } catch (Throwable e) {
            ODLog.w("[OneData]", "attachFocusListener 异常: " + e);
        }
    }

    private void detachFocusListener(Activity activity) {
        try {
            WindowFocusListener listener = mFocusListeners.remove(activity);
            if (listener == null) return;
            // peekDecorView does not create a decor view that was never built, and removal is only
            // tried on an observer that is still alive.
            View decor = activity.getWindow().peekDecorView();
            if (decor != null && decor.getViewTreeObserver().isAlive()) {
                decor.getViewTreeObserver().removeOnWindowFocusChangeListener(listener);
            }
            // Recomputed because the removed listener may have been the only focused one.
            updateActiveState();
        } catch (Throwable e) {
            ODLog.w("[OneData]", "detachFocusListener 异常: " + e);
        }
    }

    /**
     * 任意一个 Activity 报告有焦点即表示应用处于可见活跃状态
     */
    private boolean hasWindowFocus() {
        // Any focused listener counts. Entries drop out when their activity key is collected by
        // the WeakHashMap.
        for (WindowFocusListener listener : mFocusListeners.values()) {
            if (listener.hasFocus) return true;
        }
        return false;
    }

    /**
     * 计算应用是否活跃（可见）：存在已启动的 Activity 且有窗口获得焦点。
     * <p>
     * 失活在延迟 INACTIVE_CONFIRM_DELAY_MS 确认后才通知，期间恢复活跃则取消。
     */
    private void updateActiveState() {
        boolean isActive;
        synchronized (mActivityLifecycleCallbacksLock) {
            // Needs both a started activity and a focused window. For example, a started activity
            // whose window loses focus to a system dialog counts as inactive.
            isActive = !mStartedActivityList.isEmpty() && hasWindowFocus();
        }
        if (isActive) {
            // Regaining activity within the delay cancels the pending resign and sends nothing,
            // because the earlier onBecomeActive still stands.
            if (mIsResignPending) {
                mIsResignPending = false;
                mMainHandler.removeCallbacks(mConfirmResignActive);
                return;
            }
            if (mHasNotifiedActive) {
                return;
            }
            mHasNotifiedActive = true;
            IODAppLifeCycle lifeCycle = lifeCycle();
            if (lifeCycle != null) {
                lifeCycle.onBecomeActive(SystemClock.elapsedRealtime());
            }
        } else {
            // Schedules a resign only when active was notified and none is queued, so repeated
            // inactive updates keep the first timestamp.
            if (mHasNotifiedActive && !mIsResignPending) {
                mIsResignPending = true;
                mResignActiveMono = SystemClock.elapsedRealtime();
                mMainHandler.postDelayed(mConfirmResignActive, INACTIVE_CONFIRM_DELAY_MS);
            }
        }
    }

    /**
     * Runs on the main handler after the delay. Clearing mHasNotifiedActive lets the next active
     * update send onBecomeActive again.
     */
    private void confirmResignActive() {
        mIsResignPending = false;
        mHasNotifiedActive = false;
        IODAppLifeCycle lifeCycle = lifeCycle();
        if (lifeCycle != null) {
            lifeCycle.onResignActive(mResignActiveMono);
        }
    }

    /**
     * 单个 Activity 的窗口焦点监听器（弱引用持有 Activity，避免内存泄漏）
     */
    private final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {

        private final WeakReference<Activity> mActivity;
        /**
         * Last focus value delivered to this listener, read by hasWindowFocus.
         */
        boolean hasFocus;

        WindowFocusListener(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onWindowFocusChanged(boolean focused) {
            // Stored before the activity check, so focus loss is recorded even after the activity
            // is collected.
            hasFocus = focused;
            Activity activity = mActivity.get();
            // Gaining focus also lists the activity as started, which covers activities whose
            // start and resume came before registration.
            if (focused && activity != null) {
                synchronized (mActivityLifecycleCallbacksLock) {
                    if (notStartedActivity(activity, false)) {
                        mStartedActivityList.add(new WeakReference<>(activity));
                    }
                }
            }
            updateActiveState();
        }
    }
}
