/*
 * Keeps one React Native root view and its ReactInstanceManager alive between activity launches,
 * so the "AviaVIPMember" app can be shown without starting from scratch. preload builds a new
 * RnHost, instance manager and root view from a ViewFactory and starts the app at once.
 * getRnRootView hands out that view, preloading synchronously if none exists, after taking it off
 * any earlier parent. reload tears everything down and preloads again, but while onActivityStart
 * has marked the activity open it only sets reloadPending, and onActivityDestroy then runs the
 * deferred reload.
 */
package app.selrilix;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.ralrano.rn.vipmember.VIPMemberModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.config.ReactFeatureFlags;

import java.lang.ref.WeakReference;
import java.util.Objects;

import rnhost.RnHost;
import rnlog.RnLog;

/** React Native 预加载和缓存管理器 */
public class ReactNativeManager {
  private final String tag = ReactNativeManager.class.getSimpleName();

  /**
   * 视图工厂接口，用于创建 RN 根视图
   */
  public interface ViewFactory {

    /**
     * 创建 RN 根视图实例
     */
    ReactRootView createView();
  }

  /**
   * Called from the root view's attach event, through onAttachedToReactInstance, once the view is
   * bound to the React instance.
   */
  public interface PreLoadListener {

    /**
     * 根视图附加到 RN 实例后调用
     */
    public void preLoadComplete();
  }

  // 单例实例
  private static final ReactNativeManager instance = new ReactNativeManager();
  /**
   * Weak, so the cache does not keep a finished activity alive; executeReload does nothing when
   * this is null or has been cleared.
   */
  @Nullable private WeakReference<Activity> activityRef;
  // 已预加载的根视图
  private ReactRootView rootView = null;
  // 已预加载的根视图当前的key
  String cacheKey;
  // 已预加载的 Host
  RnHost host;
  // 已预加载的React实例管理器
  private ReactInstanceManager instanceManager = null;
  // 根view工厂
  ViewFactory viewFactory;

  // RnActivity 是否处于打开状态
  private boolean resumed = false;
  // 重新加载锁，RnActivity未销毁不允许reload，所以需要等到它销毁后再执行reload
  private boolean reloadPending = false;

  /**
   * Order matters: the view is first taken off its parent, then its app is unmounted, then the
   * instance manager is destroyed, and only then is a new environment preloaded with the last view
   * factory and no listener.
   */
  private void executeReload() {
    RnLog.info(tag, "executeReload: 开始执行reload");
    // Returns before reloadPending is reset, leaving that flag as it was.
    if (activityRef == null) {
      return;
    }
    Activity activity = activityRef.get();
    if (viewFactory != null && activity != null) {
      RnLog.info(tag, "executeReload: 开始重新加载");
      // 先释放原根视图
      detachRootView(null);
      if (rootView != null) {
        // 卸载 RN 应用
        rootView.unmountReactApplication();
        rootView = null;
      }
      if (instanceManager != null) {
        instanceManager.destroy();
        instanceManager = null;
      }
      host = null;
      // A destroyed activity cannot host a new view, so teardown still happens but preload is
      // skipped, and rootView stays null until getRnRootView builds one.
      if (!activity.isDestroyed()) {
        preload(activity, viewFactory, null);
      }
    }
    // 执行完再将加载锁标记为false
    reloadPending = false;
  }

  /**
   * 获取单例实例
   *
   * @return ReactNativeManager单例
   */
  public static ReactNativeManager getInstance() {
    return instance;
  }

  /**
   * 当根视图附加到RN实例时的回调
   *
   * @param startTime 开始加载时间
   * @param listener 预加载监听器
   * @param view 根视图
   */
  private void onAttachedToReactInstance(
      long startTime, PreLoadListener listener, ReactRootView view) {
    RnLog.info(tag, "onAttachedToReactInstance完成,耗时:" + (System.currentTimeMillis() - startTime));
    if (listener != null) {
      listener.preLoadComplete();
    }
  }

  /**
   * 获取当前 RN Host 实例
   *
   * @return RnHost实例
   */
  public RnHost getHost() {
    return host;
  }

  /**
   * 获取RN根视图，如果未预加载则立即同步创建
   *
   * @param activity Activity实例
   * @param cacheKey 根视图当前的key
   * @return ReactRootView实例
   */
  public ReactRootView getRnRootView(Activity activity, String cacheKey) {
    // The auth token is pushed to the module on every request, whether the view comes from the
    // cache or is built fresh.
    VIPMemberModule module = VIPMemberModule.get();
    if (module != null) {
      module.sendAuthToken();
    }

    // Cache miss: preloads synchronously with a factory that builds a plain ReactRootView for this
    // activity, and no listener.
    if (rootView == null) {
      RnLog.info(tag, "getRnRootView,mRootView为 null");
      preload(
          activity,
          new ViewFactory() {
            @Override
            public ReactRootView createView() {
              return new ReactRootView(activity);
            }
          },
          null);
    }
    RnLog.info(tag, "getRnRootView,mRootView直接返回");
    // 先把根视图从原父布局中移除
    detachRootView(null);
    // Records the key of the caller that now owns the view. For example, after a stored key "a",
    // detachRootView("b") leaves the view attached.
    this.cacheKey = cacheKey;
    return rootView;
  }

  /**
   * Activity销毁时调用，更新状态并处理延迟的重新加载
   */
  public void onActivityDestroy() {
    RnLog.info(tag, "RnActivity已销毁");
    resumed = false;
    // A reload requested while the activity was open runs now that it is gone.
    if (reloadPending) {
      RnLog.info(tag, "执行延迟的reload操作");
      executeReload();
    }
  }

  /**
   * Activity启动时调用，更新活动状态
   */
  public void onActivityStart() {
    RnLog.info(tag, "RnActivity已启动");
    resumed = true;
  }

  /**
   * 预加载 RN 环境
   *
   * @param activity Activity 实例
   * @param viewFactory 根视图工厂
   * @param listener 预加载监听器
   */
  public void preload(Activity activity, ViewFactory viewFactory, PreLoadListener listener) {
    // Activity and factory are stored so that executeReload can rebuild with the same ones later.
    activityRef = new WeakReference<>(activity);
    this.viewFactory = viewFactory;
    long startTime = System.currentTimeMillis();
    // 禁用 RootView 的提前附加
    ReactFeatureFlags.enableEagerRootViewAttachment = false;
    // 创建 RnHost
    host = new RnHost(activity.getApplication());
    instanceManager = host.getReactInstanceManager();
    // 创建新的根视图
    ReactRootView newRootView = viewFactory.createView();
    newRootView.setEventListener(
        new ReactRootView.ReactRootViewEventListener() {
          @Override
          public void onAttachedToReactInstance(ReactRootView resultview) {
            ReactNativeManager.this.onAttachedToReactInstance(startTime, listener, resultview);
          }
        });

    rootView = newRootView;
    newRootView.startReactApplication(instanceManager, "AviaVIPMember");
    RnLog.info(tag, "预加载耗时：" + (System.currentTimeMillis() - startTime));
  }

  /**
   * 重新加载RN，如果当前正在使用RN则延迟到Activity销毁时执行
   */
  public void reload() {
    RnLog.info(tag, "reload调用");
    // While the activity is open the running view must not be torn down, so only the pending flag
    // is set.
    if (resumed) {
      RnLog.info(tag, "RnActivity已打开，延迟reload到destroy时执行");
      reloadPending = true;
    } else {
      executeReload();
    }
  }

  /**
   * 将根视图从父布局中移除
   */
  public void detachRootView(String cacheKey) {
    // A null key detaches without condition; a non-null key detaches only if it equals the key
    // stored by getRnRootView. If rootView is null, getParent throws, and the catch logs the error
    // instead of passing it on.
    if (cacheKey == null || Objects.equals(this.cacheKey, cacheKey)) {
      try {
        ViewParent parent = rootView.getParent();
        if (parent != null) {
          ((ViewGroup) parent).removeView(rootView);
        }
      } catch (Throwable e) {
        RnLog.error(tag, "移除 RN 缓存视图失败", e);
      }
    }
  }
}
