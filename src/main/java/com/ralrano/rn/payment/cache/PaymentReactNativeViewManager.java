/*
 * Keeps one shared ReactRootView and ReactInstanceManager for the payment React app, so the view
 * can be preloaded and reused when activities open. preLoadView destroys the previous instance
 * manager, builds a new NativeHost, creates the root view through the given factory and starts the
 * "AviaPayment_RN" app. getRnRootView gives that view to an activity after detaching it from any
 * old parent. reload rebuilds the view after a new bundle arrives. Between
 * onPaymentRnActivityStarted and onPaymentRnActivityDestroyed, reload only sets a pending flag,
 * and onPaymentRnActivityDestroyed then runs the rebuild. The activity is held through a weak
 * reference, so this cache does not keep it alive.
 */
package com.ralrano.rn.payment.cache;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.ralrano.rn.payment.bridge.BridgeModule;
import com.ralrano.rn.payment.utils.LogUtil;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.config.ReactFeatureFlags;

import java.lang.ref.WeakReference;

public class PaymentReactNativeViewManager {
    private final String TAG = PaymentReactNativeViewManager.class.getSimpleName();
    private ReactRootView mRootView = null;
    private ReactInstanceManager mReactInstanceManager = null;
    /**
     * This is the activity from the last preLoadView. executeReload rebuilds from it and does
     * nothing if the reference is null or the activity has been collected.
     */
    @Nullable
    private WeakReference<Activity> mCurrentActivity;
    String id;
    /**
     * When true, getRnRootView reuses the cached view. When false, every call preloads a new
     * instance and view.
     */
    public boolean needCacheView = true;
    /**
     * This shared instance is what BundleManager reaches when it asks for a reload after a
     * download.
     */
    private static final PaymentReactNativeViewManager instance = new PaymentReactNativeViewManager();
    NativeHost nativeHost;
    /**
     * The factory from the last preload is stored so executeReload can rebuild the same kind of
     * view.
     */
    ReactViewFactory reactViewFactory;
    private boolean isPaymentRnActivityActive = false;
    /**
     * Set only when reload is called while the payment activity is active, and cleared once
     * executeReload reaches its end.
     */
    private boolean hasPendingReload = false;

    public PaymentReactNativeViewManager() {
    }

    public interface CallBack {
        public void preLoadComplete();
    }

    public interface ReactViewFactory {
        public ReactRootView createView();
    }

    public static PaymentReactNativeViewManager getInstance() {
        return instance;
    }

    public NativeHost getNativeHost() {
        return nativeHost;
    }

    /**
     * In the caching branch, this returns null if the factory threw during the first preload,
     * because mRootView stays unset.
     */
    public ReactRootView getRnRootView(Activity activity) {
        if (needCacheView) {
            if (null == mRootView) {
                LogUtil.Companion.i(TAG, "getRnRootView,mRootView为 null");
                preLoadView(activity, () -> new ReactRootView(activity), null);
            }
            LogUtil.Companion.i(TAG, "getRnRootView,mRootView直接返回");
            // A view can have only one parent, so the cached view is removed from the previous
            // activity's layout before the caller adds it elsewhere.
            removeFromParentView();
            return mRootView;
        }else {
            // Without caching, each call destroys the previous React instance and starts a new
            // one.
            preLoadView(activity, () -> new ReactRootView(activity), null);
            return mRootView;
        }
    }

    public boolean hasReactView() {
        return mRootView != null;
    }

    /**
     * Must be called when the payment activity is destroyed so that a reload deferred while it was
     * open actually runs.
     */
    public void onPaymentRnActivityDestroyed() {
        LogUtil.Companion.i(TAG, "PaymentRnActivity已销毁");
        isPaymentRnActivityActive = false;
        if (hasPendingReload) {
            LogUtil.Companion.i(TAG, "执行延迟的reload操作");
            executeReload();
        }
    }

    /**
     * PaymentRnActivity启动调用
     */
    public void onPaymentRnActivityStarted() {
        LogUtil.Companion.i(TAG, "PaymentRnActivity已启动");
        isPaymentRnActivityActive = true;
    }

    public void preLoadView(Activity activity, ReactViewFactory viewFactory, CallBack callBack) {
        // Cleared before every new start of the React app.
        BridgeModule.rnStarted = false;
        LogUtil.Companion.i(TAG, "preLoadView");
        mCurrentActivity = new WeakReference<>(activity);
        reactViewFactory= viewFactory;
        long startTime = System.currentTimeMillis();
        // Set before the host and root view are built, so the new instance and view are created
        // with it.
        ReactFeatureFlags.enableEagerRootViewAttachment = false;
        // Only one React instance is kept. The old one is destroyed before a new host is created.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
        }
        // A new host reads getJSBundleFile again when it builds its instance manager, which is how
        // a freshly downloaded bundle gets picked up.
        nativeHost = new NativeHost(activity.getApplication());
        mReactInstanceManager = nativeHost.getReactInstanceManager();
        // If the factory throws, the preload stops here. The new instance manager exists, but no
        // app is started and the callback is never called.
        try {
            mRootView = viewFactory.createView();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (mRootView == null) {
            return;
        }

        // Fires when the root view attaches to the React instance. It logs the time since
        // startTime and then notifies the optional callback.
        mRootView.setEventListener((reactRootView) -> {
            LogUtil.Companion.i(TAG, "onAttachedToReactInstance完成,耗时:" + (System.currentTimeMillis() - startTime));
            if (callBack != null){
                callBack.preLoadComplete();
            }
        });
        // The component name must match the one the JS bundle registers.
        mRootView.startReactApplication(mReactInstanceManager, "AviaPayment_RN");
        LogUtil.Companion.i(TAG, "预加载耗时："+(System.currentTimeMillis()-startTime));
    }

    /**
     * Only drops the cached reference. The view is not unmounted or detached, and the instance
     * manager stays alive.
     */
    public void releaseView(Activity activity) {
        mRootView = null;
    }

    /**
     * 重新加载 ReactUI；PaymentRnActivity 打开时延迟到其销毁后执行。
     */
    public void reload() {
        LogUtil.Companion.i(TAG, "reload调用");
        
        if (isPaymentRnActivityActive) {
            LogUtil.Companion.i(TAG, "PaymentRnActivity已打开，延迟reload到destroy时执行");
            hasPendingReload = true;
            return;
        }
        
        executeReload();
    }

    /**
     * Detaches and unmounts the current view, resets the bridge flags, then preloads again with
     * the stored factory. If mCurrentActivity is null, the early return leaves hasPendingReload
     * unchanged.
     */
    private void executeReload() {
        LogUtil.Companion.i(TAG, "executeReload: 开始执行reload");
        if (mCurrentActivity == null) {
            return;
        }

        Activity activity = mCurrentActivity.get();
        if (activity != null){
            LogUtil.Companion.i(TAG, "executeReload: 开始重新加载");
            removeFromParentView();
            if (mRootView != null) {
                mRootView.unmountReactApplication();
                BridgeModule.sendPaymentByStart = false;
                BridgeModule.rnStarted = false;
                mRootView = null;
            }
            // A destroyed activity cannot host a new view. mRootView has already been cleared, so
            // the next getRnRootView call preloads again.
            if (!activity.isDestroyed()) {
                LogUtil.Companion.i(TAG, "executeReload: 重新预加载视图");
                preLoadView(activity, reactViewFactory, null);
            }
        }
        hasPendingReload = false;
    }

    /**
     * Any error from the ViewGroup cast or from removeView is printed and swallowed.
     */
    public void removeFromParentView() {
        FrameLayout rootView = mRootView;
        if (rootView != null) {
            try {
                ViewParent parent = rootView.getParent();
                if (parent!= null){
                    ((ViewGroup)parent).removeView(mRootView);
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }
}
