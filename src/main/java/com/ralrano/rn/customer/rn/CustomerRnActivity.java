/*
 * Hosts a React Native root view supplied by ReactPreloader in a full-screen Activity, and
 * forwards lifecycle, back, intent and result events to the preloaded ReactInstanceManager.
 * onCreate attaches the root view and captures the host, and the forwarding methods return early
 * while that host is null. Permission results are held as a deferred callback and delivered to the
 * React listener from onResume, after onHostResume. On API 26, orientation requests are suppressed
 * when OrientationFixer says a fix is needed.
 */
package com.ralrano.rn.customer.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.reactnative.CustomReactNativeHost;
import app.reactnative.ReactPreloader;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.safedk.android.utils.Logger;

import util.AppLog;
import util.OrientationFixer;

public class CustomerRnActivity extends AppCompatActivity implements PermissionAwareActivity {
    private static final String logTag = CustomerRnActivity.class.getSimpleName();
    /**
     * Public flag, cleared in onDestroy.
     */
    public static volatile boolean isActive = false;
    private CustomReactNativeHost reactNativeHost;
    @Nullable private PermissionListener permissionListener;
    @Nullable private Callback pendingPermissionCallback;

    // 内容延伸到状态栏下方，状态栏透明、导航栏白色
    private void setupWindowStyle() {
        Window window = getWindow();
        // Translucent status is cleared and system bar backgrounds are enabled, because the status
        // and navigation bar colors set below take effect only with that flag.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Layout fullscreen plus stable lets content draw under the status bar. The light
            // navigation bar flag, available from API 26, makes the navigation icons dark against
            // the white bar.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            );
        } else {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }

        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.WHITE);
    }

    public static void startActivity(Context context){
        Intent intent = new Intent(context, CustomerRnActivity.class);
        startActivityWithLog(context, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (null == reactNativeHost) {
            return;
        }
        reactNativeHost.getReactInstanceManager().onActivityResult(this, requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        if (null == reactNativeHost) {
            return;
        }
        // Back is handed to React and super.onBackPressed is not called here; with no host, the
        // press is ignored.
        reactNativeHost.getReactInstanceManager().onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On API 26 only, the orientation fix runs before super.onCreate, and only when
        // OrientationFixer reports it is needed.
        if (Build.VERSION.SDK_INT == 26) {
            if (OrientationFixer.needsOrientationFix(this)) {
                boolean fixed = OrientationFixer.fixOrientation(this);
                AppLog.info(logTag, "onCreate fixOrientation when Oreo, result = " + fixed);
            }
        }
        super.onCreate(savedInstanceState);
        setupWindowStyle();
        // The preloader is told the Activity started before the root view is requested for it.
        // setIsFabric(false) keeps the view on the non-Fabric renderer.
        ReactPreloader.getInstance().onActivityStart();
        ReactRootView rootView = ReactPreloader.getInstance().getRootView(this);
        rootView.setVisibility(View.VISIBLE);
        rootView.setIsFabric(false);
        setContentView(rootView);
        // The host is read only after the view is set; until then, the forwarding methods see null
        // and skip.
        reactNativeHost = ReactPreloader.getInstance().getReactHost();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        // The root view belongs to the preloader, so it is detached from this Activity's hierarchy
        // before onActivityDestroy.
        ReactPreloader.getInstance().removeRootViewFromParent();
        ReactPreloader.getInstance().onActivityDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null == reactNativeHost) {
            return;
        }
        reactNativeHost.getReactInstanceManager().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null == reactNativeHost) {
            return;
        }

        ReactInstanceManager reactInstanceManager = reactNativeHost.getReactInstanceManager();
        ReactContext currentContext = reactInstanceManager.getCurrentReactContext();
        Activity hostActivity = currentContext == null ? null : currentContext.getCurrentActivity();

        // If React's current Activity is a different instance, such as a newer CustomerRnActivity
        // that already resumed, pausing here would pause the host under that instance, so the call
        // is skipped. With no context or no activity, the pause is still sent.
        if (hostActivity != null && hostActivity != this) {
            AppLog.verbose(logTag, "skip onHostPause, host activity is another instance");
            return;
        }

        reactInstanceManager.onHostPause(this);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Results are not passed on at once: the callback captures them, and onResume runs it
        // after React has resumed. Only the latest result is kept, and the listener is cleared
        // only when it reports the request as handled.
        pendingPermissionCallback= new Callback() {
            @Override
            public void invoke(Object... args) {
                if (permissionListener != null && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    permissionListener = null;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != reactNativeHost) {
            reactNativeHost.getReactInstanceManager().onHostResume(this);
        }
        if(pendingPermissionCallback!=null){
            // Cleared after running so a later resume does not deliver the same result twice.
            pendingPermissionCallback.invoke();
            pendingPermissionCallback=null;
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        // Runtime permissions exist from API 23 (M); below that nothing is requested, and the
        // stored listener is not called here.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26, with the fix needed, requested orientations are dropped, matching the check
        // in onCreate.
        if (Build.VERSION.SDK_INT == 26) {
            if (OrientationFixer.needsOrientationFix(this)) {
                AppLog.info(logTag, "avoid calling setRequestedOrientation when Oreo.");
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    // 记录 SafeDK 日志后启动页面
     public static void startActivityWithLog(Context context, Intent intent) {
         // The fixed tag is logged before the null check, so it is written even when no Activity
         // starts.
         Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
         if (intent == null) return;
         context.startActivity(intent);
     }
}
