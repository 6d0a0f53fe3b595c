/*
 * A full-screen activity that hosts the withdraw page's React Native root view and forwards
 * activity events to the shared React instance manager. onCreate shows nothing without app info.
 * Otherwise it gets a root view keyed by a per-activity instance id from the shared host and
 * registers itself as the SDK callback. onDestroy clears the callback, removes the root view under
 * that id and resets the debug flag. Back, activity-result, pause and resume events are forwarded
 * when a host is present. Permission results are held until the next resume and then replayed to
 * the stored listener.
 */
package com.ralrano.rn.withdraw.react;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.hotupdate.WithdrawRnHost;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.soloader.SoLoader;
import com.safedk.android.utils.Logger;

import java.util.UUID;

import rnhost.ReactHost;

import withdraw.sdk.SdkConfig;
import withdraw.sdk.SdkLogger;

public class WithdrawRnActivity extends AppCompatActivity
        implements DefaultHardwareBackBtnHandler, PermissionAwareActivity, SdkConfig.SdkCallback {
    /**
     * Null until onCreate gets past the app-info check, which is why every forward checks it
     * first.
     */
    ReactHost reactNativeHost;
    private ReactRootView rootView;

    private @Nullable PermissionListener permissionListener;
    private @Nullable Callback permissionCallback;
    /**
     * Random for each activity object. It keys this activity's root view in the shared host, both
     * when getting it and when removing it.
     */
    private final String instanceId = String.valueOf(UUID.randomUUID());

    /**
     * Set in onCreate after the app-info check. The timing logs measure from it.
     */
    private long startTimeMillis;


    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, WithdrawRnActivity.class);
        startActivityWithLog(activity, intent);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Called by React when JS does not handle back, falling through to the platform's default
        // back behaviour.
        super.onBackPressed();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        long attachedTime = System.currentTimeMillis() - startTimeMillis;
        SdkLogger.log("WithdrawRnActivity", "onAttachedToWindow耗时：" + attachedTime);
    }

    @Override
    public void onBackPressed() {
        // Back goes to React first. With no host, the press is swallowed and nothing happens.
        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().onBackPressed();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Native libraries are loaded before the superclass creates the activity and before any
        // React view is built.
        SoLoader.init(this, false);
        super.onCreate(savedInstanceState);
        if (SdkConfig.getInstance().getAppInfo()==null) {
            // Without app info the page closes at once, and the later steps, including callback
            // registration, are skipped.
            finish();
            return;
        }
        startTimeMillis = System.currentTimeMillis();
        rootView = WithdrawRnHost.getInstance().getRnRootView(this, instanceId);
        rootView.setVisibility(View.VISIBLE);
        setContentView(rootView);
        reactNativeHost = WithdrawRnHost.getInstance().getReactHost();
        long rootViewTime = System.currentTimeMillis() - startTimeMillis;
        SdkLogger.log("WithdrawRnActivity", "onCreate耗时：" + rootViewTime);
        // 设置全屏沉浸模式
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 隐藏半透明栏
        // Together with the decor flags below, this lets content draw behind the status and
        // navigation bars and keeps the navigation bar hidden until the user swipes.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // sticky navigation

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        SdkConfig.getInstance().setCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkConfig.getInstance().debug = false;
        SdkConfig.getInstance().setCallback(null);
        // Releases this activity's root view from the shared host, using the same id it was
        // obtained with.
        WithdrawRnHost.getInstance().removeRootView(instanceId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().onHostPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is not delivered at once. It is wrapped in a callback that onResume runs, and
        // the listener is dropped once it reports that it handled the result.
        permissionCallback =
                new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        if (permissionListener != null
                                && permissionListener.onRequestPermissionsResult(
                                requestCode, permissions, grantResults)) {
                            permissionListener = null;
                        }
                    }
                };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive flags are set again on each resume, since the system can clear them while
        // the activity is away.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // sticky navigation

        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().onHostResume(this, this);
        }
        long time = System.currentTimeMillis() - startTimeMillis;
        SdkLogger.log("WithdrawRnActivity", "onResume耗时：" + time);
        // Runs the pending permission result once, then clears it so it is not replayed.
        if (permissionCallback != null) {
            permissionCallback.invoke();
            permissionCallback = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestPermissions(final String[] permissions, final int requestCode, final PermissionListener listener) {
        permissionListener = listener;
        // Below API 23 the listener is stored but no request is made, so no result arrives for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    public static void startActivityWithLog(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored. The log line above runs before this check.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }


}
