/*
 * Keeps a single React Native root view and its instance manager for the app. `preload` creates
 * them, `reload` tears them down and creates them again, and `getRnRootView` hands out the shared
 * view. The activity is held weakly. `reload` reuses the last activity and `ViewCreator` given to
 * `preload` and does nothing if either is gone. Before the view is returned it is detached from
 * any earlier parent, so callers can add it to a new layout.
 */
package app.hotupdate;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.ralrano.rn.withdraw.react.WithdrawModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.config.ReactFeatureFlags;

import java.lang.ref.WeakReference;
import java.util.Objects;

import rnhost.ReactHost;
import withdraw.sdk.SdkConfig;
import withdraw.sdk.SdkLogger;

public class WithdrawRnHost {

    private final String TAG = WithdrawRnHost.class.getSimpleName();
    private ReactHost reactHost;
    private ReactInstanceManager instanceManager;
    /**
     * Weak so that the host does not keep an activity alive; null until the first `preload`.
     */
    @Nullable
    private WeakReference<Activity> activityRef;

    private static final WithdrawRnHost INSTANCE = new WithdrawRnHost();

    public static WithdrawRnHost getInstance() {
        return INSTANCE;
    }

    private ReactRootView rootView = null;
    ViewCreator viewCreator;

    {
        instanceManager = null;
    }

    /**
     * Called when the root view attaches; the logged time runs from the start of `preload`.
     */
    private void onViewAttached(long startTime, PreLoadListener listener, ReactRootView view) {
        SdkLogger.log(TAG, "onAttachedToReactInstance完成,耗时:" + (System.currentTimeMillis() - startTime));

        if (listener != null) {
            listener.preLoadComplete();
        }

    }

    public ReactHost getReactHost() {
        return reactHost;
    }

    String currentModule;

    public ReactRootView getRnRootView(Activity activity, String module) {

        if (rootView != null && SdkConfig.getInstance().enabled) {
            // The flag is cleared before reloading, so each debug hot update causes only one
            // reload.
            SdkConfig.getInstance().enabled = false;
            SdkLogger.log(TAG, "有更新重新加载rn");
            reload();
        } else {
            WithdrawModule withdrawModule = WithdrawModule.get();
            if (withdrawModule != null) {
                withdrawModule.sendAuthToken(0L);
            }
        }

        // The first call builds a plain `ReactRootView` on the given activity, with no preload
        // listener.
        if (rootView == null) {
            SdkLogger.log(TAG, "getRnRootView,mRootView为 null");
            preload(activity, new ViewCreator() {
                @Override
                public ReactRootView createView() {
                    return new ReactRootView(activity);
                }
            }, null);
        }

        SdkLogger.log(TAG, "getRnRootView,mRootView直接返回");
        // A null module detaches unconditionally, so the returned view has no parent.
        removeRootView(null);
        currentModule = module;
        return rootView;

    }

    public void preload(Activity activity, ViewCreator creator, PreLoadListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.viewCreator = creator;
        long startTime = System.currentTimeMillis();
        ReactFeatureFlags.enableEagerRootViewAttachment = false;
        this.reactHost = new ReactHost(activity.getApplication());
        this.instanceManager = reactHost.getReactInstanceManager();

        this.rootView = creator.createView();
        // The lambda captures `startTime`, so attach timing covers the whole preload.
        rootView.setEventListener(view -> onViewAttached(startTime, listener, view));
        rootView.startReactApplication(instanceManager, "AviaWithdraw");

        SdkLogger.log(TAG, "预加载耗时：" + (System.currentTimeMillis() - startTime));
    }

    public void reload() {
        if (activityRef == null)
            return;
        Activity activity = activityRef.get();
        if (viewCreator == null || activity == null) {
            return;
        }
        // Order matters: detach, unmount, destroy the manager, then rebuild. The rebuild passes a
        // null listener, so no `preLoadComplete` fires after a reload.
        removeRootView(null);
        if (rootView != null) {
            rootView.unmountReactApplication();
            rootView = null;
        }
        if (instanceManager != null) {
            instanceManager.destroy();
            instanceManager = null;
        }
        reactHost = null;
        preload(activity, viewCreator, null);
    }

    public void removeRootView(String module) {
        // With a module name, the view is detached only when it matches `currentModule`;
        // `removeRootView("x")` while "y" is current does nothing.
        if (module == null || Objects.equals(currentModule, module)) {
            if (rootView == null)
                return;
            try {
                ViewParent parentView = rootView.getParent();
                if (parentView != null) {
                    ViewGroup parentGroup = (ViewGroup) parentView;
                    parentGroup.removeView(rootView);
                }
            } catch (Throwable e) {
                 // Any failure while detaching is printed and swallowed, so callers continue.
                 e.printStackTrace();
            }
        }

    }

    public interface PreLoadListener {
        void preLoadComplete();
    }

    public interface ViewCreator {

        ReactRootView createView();

    }

}
