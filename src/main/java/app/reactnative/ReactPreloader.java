/*
 * Keeps one process-wide React Native root view and instance manager, so the app can be started
 * before its screen appears and later handed to an Activity. preLoadView builds a fresh host and
 * instance manager, creates a root view through the supplied ViewCreator and starts the
 * AviaCustomer app. getRootView either returns that cached view, detached from its old parent, or
 * rebuilds one on each call. reload rebuilds the same way, but while onActivityStart has marked
 * the screen open, it waits and runs from onActivityDestroy.
 */
package app.reactnative;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.config.ReactFeatureFlags;

import util.AppLog;

import java.lang.ref.WeakReference;

public class ReactPreloader {
    private final String TAG = ReactPreloader.class.getSimpleName();

    /**
     * INSTANCE 实例
     */
    private static final ReactPreloader INSTANCE = new ReactPreloader();

    /**
     * The most recently created root view; replaced by each preLoadView and cleared by
     * executeReload.
     */
    private ReactRootView rootView = null;
    private CustomReactNativeHost reactHost;
    private ReactInstanceManager instanceManager = null;
    /**
     * When true, getRootView reuses one view; when false, it unmounts and recreates the view on
     * every call.
     */
    public boolean useCache = true;
    /**
     * Remembered so executeReload can rebuild with the same creator that was last used.
     */
    ViewCreator viewCreator;

    public interface PreloadListener {
        void preLoadComplete();
    }

    public interface ViewCreator {
        ReactRootView createView();
    }

    /**
     * Logs the time since preLoadView began and notifies the listener, if there is one.
     */
    private void onAttachedToReactInstance(long start, PreloadListener preloadListener, ReactRootView rootView) {
         AppLog.d(TAG, "onAttachedToReactInstance完成,耗时:" + (System.currentTimeMillis() - start));
        if (preloadListener != null) {
            preloadListener.preLoadComplete();
        }
    }

    public CustomReactNativeHost getReactHost() {
        return reactHost;
    }

    public ReactRootView getRootView(Activity activity) {
        if (useCache) {
            // Only the first call builds the view. Later calls reuse it, even for a different
            // Activity, after detaching it from any previous parent.
            if (rootView == null) {
                AppLog.d(TAG, "getRnRootView,mRootView为 null");
                preLoadView(activity, () -> createPreloadView(activity), null);
            }
            AppLog.d(TAG, "getRnRootView,mRootView直接返回");
            removeRootViewFromParent();
            return rootView;
        }
        // Without caching, the old view is unmounted before preLoadView destroys its instance
        // manager and replaces it.
        if (rootView != null) {
            rootView.unmountReactApplication();
        }
        preLoadView(activity, () -> createReactRootView(activity), null);
        return rootView;
    }

    /**
     * 获取实例
     */
    public static ReactPreloader getInstance() {
        return INSTANCE;
    }

    /**
     * Held weakly, so the singleton does not keep an Activity alive; executeReload does nothing
     * until preLoadView has set it.
     */
    @Nullable
    private WeakReference<Activity> activityRef;
    /**
     * Set by onActivityStart and cleared by onActivityDestroy; while it is set, reload only marks
     * reloadPending.
     */
    private boolean resumed = false;
    private boolean reloadPending = false;

    /**
     * Activity销毁时调用，如果有pending的reload则执行
     */
    public void onActivityDestroy() {
         AppLog.d(TAG, "RnActivity已销毁");
        resumed=false;
        if (reloadPending) {
             AppLog.d(TAG, "执行延迟的reload操作");
            executeReload();
        }
    }

    public void onActivityStart() {
         AppLog.d(TAG, "RnActivity已启动");
        resumed=true;
    }


    private static ReactRootView createPreloadView(Activity activity) {
        return new ReactRootView(activity);
    }

    private static ReactRootView createReactRootView(Activity activity) {
        return new ReactRootView(activity);
    }

    /**
     * 预加载视图
     */
    public void preLoadView(Activity activity, ViewCreator viewCreator, PreloadListener preloadListener) {
         AppLog.d(TAG, "preLoadView");
        this.activityRef=new WeakReference<>(activity);
        this.viewCreator = viewCreator;
        long start = System.currentTimeMillis();
        // A global React Native flag, set for the whole process before each root view starts.
        ReactFeatureFlags.enableEagerRootViewAttachment = false;
        // Only one instance manager exists at a time; the previous one is destroyed before the new
        // host creates another.
        if (instanceManager != null) {
            instanceManager.destroy();
        }
        reactHost = new CustomReactNativeHost(activity.getApplication());
        instanceManager = reactHost.getReactInstanceManager();

        rootView =viewCreator.createView();
        // The lambda parameter shadows the field. The listener uses the start time and
        // preloadListener captured from this call.
        rootView.setEventListener(rootView -> onAttachedToReactInstance(start, preloadListener, rootView));
        rootView.startReactApplication(instanceManager, "AviaCustomer");
         AppLog.d(TAG, "预加载耗时：" + (System.currentTimeMillis() - start));
    }


    /**
     * 重载rn的bundle，安全处理Activity生命周期
     */
    public void reload() {
         AppLog.d(TAG, "reload调用");
        if (resumed) {
             AppLog.d(TAG, "RnActivity已打开，延迟reload到destroy时执行");
            reloadPending = true;
            return;
        }
        executeReload();
    }

    private void executeReload() {
         AppLog.d(TAG, "executeReload: 开始执行reload");
        if(activityRef==null){
            return;
        }
        // 获取弱引用中的Activity
        Activity activity = activityRef.get();
        if(activity!=null) {
             AppLog.d(TAG, "executeReload: 开始重新加载");
            removeRootViewFromParent();
            // 安全地取消原有挂载
            if (rootView != null) {
                rootView.unmountReactApplication();
                rootView = null;
            }
            reactHost = null;
            // A destroyed Activity gets no new view, which leaves rootView and reactHost null
            // until preLoadView runs again.
            if (!activity.isDestroyed()) {
                 AppLog.d(TAG, "executeReload: 重新预加载视图");
                preLoadView(activity, viewCreator, null);
            }
        }
        // 无论成功与否，重置标志
        reloadPending = false;
    }


    /**
     * 从父布局中移除缓存的 RootView
     */
    public void removeRootViewFromParent() {
        try {
            // Detaching lets the cached view be added to a new parent. Any failure, including a
            // null rootView, is logged and ignored.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        } catch (Throwable t) {
             AppLog.e(TAG, "移除 RN 缓存视图失败", t);
        }
    }
}
