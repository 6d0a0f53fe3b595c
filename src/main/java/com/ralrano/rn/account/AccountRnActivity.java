/*
 * Shows a React Native root view full screen, taken from AccountReactNativeViewManager under a
 * random per-instance uuid and detached again in onDestroy. Each lifecycle step is passed to
 * AccountRnDataHelper so registered listeners can follow the page, and the React instance manager
 * from AccountReactHost is told about resume, pause and activity results. A static weak reference
 * records which instance last resumed the React host, and a pausing instance only pauses the host
 * if it is that instance or none is recorded. Permission results are held as a callback and
 * delivered at the next onResume. Enter and exit animations come from the "easing" extra and the
 * easingOut field.
 */
package com.ralrano.rn.account;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ralrano.acount.react_native_module.R;
import com.ralrano.rn.account.cache.AccountReactNativeViewManager;
import com.ralrano.rn.account.component.AccountReactHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.soloader.SoLoader;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.UUID;

public class AccountRnActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

  private static final String TAG = "AccountRnActivity";
  /**
   * Set just after super.onCreate; the timing logs in onAttachedToWindow and onResume report
   * milliseconds elapsed since this value.
   */
  private long startTime;
  /**
   * Null until onCreate fetches it from the view manager; each use below checks for null before
   * reaching the React instance manager.
   */
  AccountReactHost accountReactHost;
  private ReactRootView mReactRootView;

  /**
   * Static and shared by every instance; onDestroy resets it to false.
   */
  public static volatile boolean isShow = false;

  /**
   * Key under which the view manager hands out this instance's root view; onDestroy passes the
   * same key to detach it, so it must not change during the activity's life.
   */
  private String uuid = String.valueOf(UUID.randomUUID());
  /**
   * Filled from the "easing" extra in onCreate; "SlideUp" and "EaseIn" pick an enter animation,
   * and any other value keeps the default transition.
   */
  public String easingIn = "";
  /**
   * Public and set from outside; "SlideDown" or "EaseOut" picks the exit animation in finish,
   * while the empty default leaves the default transition.
   */
  public String easingOut = "";
  /**
   * Built in onRequestPermissionsResult and run once, then cleared, in the next onResume.
   */
  private @Nullable
  Callback mPermissionsCallback;
  private @Nullable
  PermissionListener mPermissionListener;

  public static void startActivity(Context context, Bundle bundle) {

    // Fires the AccountLifecycle onPreCreate listener before the intent is even built, so it runs
    // ahead of the activity's own onCreate.
    AccountRnDataHelper.getInstance().showPreAccountActivity();
    Intent intent = new Intent(context, com.ralrano.rn.account.AccountRnActivity.class);
    // A null bundle launches the activity with no extras, which leaves easingIn empty and gives no
    // custom enter animation.
    if (null != bundle) {
      intent.putExtras(bundle);
    }

    safedkStartActivity(context, intent);
  }

  /**
   * Logs a fixed marker string, then starts the activity; a null intent returns without starting
   * anything.
   */
  public static void safedkStartActivity(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }

  public void finish() {
    super.finish();

    //退出动画
    if (Objects.equals(easingOut, "SlideDown")) {
        overridePendingTransition(0, R.anim.account_bottom_out);
     } else if (Objects.equals(easingOut, "EaseOut")) {
        overridePendingTransition(0, R.anim.account_fade_out);
    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The helper's listener sees the result before the React instance manager does.
    AccountRnDataHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    if (accountReactHost != null) {
      accountReactHost.getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    Log.i(TAG, "onAttachedToWindow耗时：" + (System.currentTimeMillis() - startTime));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {


    // The extras are read before super.onCreate because the enter animation must be set first.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      easingIn = bundle.getString("easing", "");
    }
    // The page listener's onPreCreate therefore runs before the activity is created and before any
    // view exists.
    AccountRnDataHelper.getInstance().accountOnPreCreate(this);
    //入场动画
      if (Objects.equals(easingIn, "SlideUp")) {
          overridePendingTransition(R.anim.account_bottom_in, R.anim.account_bottom_out2);
       } else if (Objects.equals(easingIn, "EaseIn")) {
          overridePendingTransition(R.anim.account_fade_in, R.anim.account_bottom_out2);
      }
    // Native libraries are loaded before the root view is requested, since the view depends on
    // them.
    SoLoader.init(this, false);
    super.onCreate(savedInstanceState);
    startTime = System.currentTimeMillis();

    // The view manager may reuse a cached root view; it is tied to this activity by uuid so
    // onDestroy can detach it.
    mReactRootView = AccountReactNativeViewManager.getInstance().getRnRootView(this, uuid);

    mReactRootView.setVisibility(View.VISIBLE);

    setContentView(mReactRootView);
    // The host is read after getRnRootView, so the view manager has had the chance to set it up.
    accountReactHost = AccountReactNativeViewManager.getInstance().getAccountReactHost();
    Log.i(TAG, "onCreate耗时：" + (System.currentTimeMillis() - startTime));
    // AccountLifecycle onCreate fires first, then the page listener's onCreate with this activity.
    AccountRnDataHelper.getInstance().showAccountActivity();

    AccountRnDataHelper.getInstance().accountOnCreate(this);

    final Window window = getWindow();
    // 去掉半透明状态栏，由窗口自己绘制系统栏背景
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

    // 内容延伸到状态栏下方
    int ui_flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    // Only API 26 and up also get a dark navigation bar icon style; for example, on API 25 only
    // the fullscreen and stable layout flags are set.
    if (Build.VERSION.SDK_INT >= 26) {
      // api26 起导航栏按钮可显示为深色
      int lightNavigationBarFlag = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
      int all = lightNavigationBarFlag | ui_flag;
      window.getDecorView().setSystemUiVisibility(all);
    } else {
      window.getDecorView().setSystemUiVisibility(ui_flag);
    }
    // 状态栏透明，导航栏白色
    window.setStatusBarColor(Color.TRANSPARENT);
    window.setNavigationBarColor(Color.WHITE);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaching the cached root view lets a later instance attach it to its own window.
    isShow = false;

    AccountReactNativeViewManager.getInstance().removeFromParentView(uuid);

    AccountRnDataHelper.getInstance().hideAccountActivity();
    AccountRnDataHelper.getInstance().accountOnDestroy(this);
  }

  @Override
  public void invokeDefaultOnBackPressed() {

  }

  @Override
  public void onBackPressed() {

  }


  @Override
  protected void onPause() {
    super.onPause();

    if (accountReactHost != null) {

      // A cleared weak reference counts as no recorded host, and the host is paused.
      Activity hostActivity = sHostActivity == null ? null : sHostActivity.get();
      // Example: instance A resumes, then instance B resumes and becomes the recorded host; when A
      // pauses it skips onHostPause, so B keeps the React host active.
      if (hostActivity != null && hostActivity != this) {
        Log.w(TAG, "skip onHostPause, host activity is another instance");
      } else {
        accountReactHost.getReactInstanceManager().onHostPause(this);
      }
    }
    AccountRnDataHelper.getInstance().accountOnPause(this);
  }

  private void setPermissionListener(PermissionListener listener) {
    mPermissionListener = listener;
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onRequestPermissionsResult(
      final int requestCode, final String[] permissions, final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The listener is not called here; the callback is stored and invoked in the next onResume,
    // once the activity is back in the foreground.
    mPermissionsCallback =
        new Callback() {
          @Override
          public void invoke(Object... args) {
            if (mPermissionListener != null
                && mPermissionListener.onRequestPermissionsResult(
                requestCode, permissions, grantResults)) {
              // A listener that returns true is dropped, so it sees no later permission result;
              // one that returns false stays registered.
              mPermissionListener = null;
            }
          }
        };
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (accountReactHost != null) {
      accountReactHost.getReactInstanceManager().onHostResume(this, this);
      // Recorded only when a host exists, so onPause in other instances can tell whether this one
      // owns the React host.
      sHostActivity = new WeakReference<>((Activity) this);
    }

    AccountRnDataHelper.getInstance().accountOnResume(this);
    Log.i(TAG, "onResume耗时：" + (System.currentTimeMillis() - startTime));

    // Runs a permission result stored by onRequestPermissionsResult exactly once, after the React
    // host has resumed.
    if (mPermissionsCallback != null) {
      mPermissionsCallback.invoke();
      mPermissionsCallback = null;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    AccountRnDataHelper.getInstance().accountOnStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    AccountRnDataHelper.getInstance().accountOnStop(this);
  }

  @Override
  public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
    // The listener is stored even below API 23, where no request is made and so no result ever
    // reaches it.
    setPermissionListener(listener);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      requestPermissions(permissions, requestCode);
    }
  }

  // sHostActivity holds the activity instance which lastly invokes ReactInstanceManager.onHostResume.
  private static WeakReference<Activity> sHostActivity = null;

}
