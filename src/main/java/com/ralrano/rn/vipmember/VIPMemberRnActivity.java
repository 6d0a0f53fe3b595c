/*
 * Full-screen activity that shows the shared React Native root view from ReactNativeManager,
 * fetched and later detached under a random session id unique to each instance. It forwards back
 * presses, activity results, pause and resume to the host's ReactInstanceManager. It also
 * implements PermissionAwareActivity, holding the permission result until the next onResume. While
 * alive it is registered as the page host in VIPMemberConfig with pageOpen set. It finishes at
 * once if the SDK has no init payload.
 */
package com.ralrano.rn.vipmember;

import android.annotation.TargetApi;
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

import app.selrilix.ReactNativeManager;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.soloader.SoLoader;

import rnlog.RnLog;

import rnhost.CachedRnHost;

import java.util.UUID;

public class VIPMemberRnActivity extends AppCompatActivity implements
        DefaultHardwareBackBtnHandler, PermissionAwareActivity, VIPMemberConfig.PageHost {

    private ReactRootView rootView;
    @Nullable
    private PermissionListener permissionListener;
    @Nullable
    private Callback permissionCallback;
    private long createTime;
    CachedRnHost reactHost;
    /**
     * Generated once per activity instance. The same id fetches the root view in onCreate and
     * detaches it in onDestroy.
     */
    private final String sessionId = String.valueOf(UUID.randomUUID());

    /**
     * Static, so the one-second debounce in startActivity applies across all callers.
     */
    static long lastStartTime;

    /**
     * Debounces launches: a call within 1000 ms of the last accepted start is dropped. For
     * example, a start at t=5000 is accepted, one at t=5600 is ignored, and one at t=6100 is
     * accepted since 1100 > 1000.
     */
    public static void startActivity(Context context) {
        if (System.currentTimeMillis() - lastStartTime > 1000) {
            lastStartTime = System.currentTimeMillis();
            Intent intent = new Intent(context, VIPMemberRnActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RnLog.debug("dev--", "onActivityResult " + requestCode + "  " + resultCode);
        if (reactHost != null){
            reactHost.getReactInstanceManager().onActivityResult(this, requestCode, resultCode,
                    data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        RnLog.info("VIPMemberRnActivity", "onAttachedToWindow耗时：" + (System.currentTimeMillis() - createTime));
    }

    @Override
    public void onBackPressed() {
        if (reactHost != null) {
            reactHost.getReactInstanceManager().onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Native libraries are loaded before super.onCreate and before any RN view is created.
        SoLoader.init(this, false);
        super.onCreate(savedInstanceState);
        // Marked open even on the early-finish path below, and onDestroy resets it in every case.
        VIPMemberConfig.getInstance().pageOpen = true;
        ReactNativeManager.getInstance().onActivityStart();
        // With no init payload the activity finishes and reactHost stays null. The lifecycle
        // forwarders then skip the RN calls, while onDestroy still detaches by session id.
        if (VIPMemberConfig.getInstance().getInitPayload() == null){
            finish();
            return;
        }

        createTime = System.currentTimeMillis();
        rootView = ReactNativeManager.getInstance().getRnRootView(this, sessionId);
        rootView.setVisibility(View.VISIBLE);
        setContentView(rootView);
        reactHost = ReactNativeManager.getInstance().getHost();
        RnLog.info("VIPMemberRnActivity", "onCreate耗时：" + (System.currentTimeMillis() - createTime));

        Window window = getWindow();

        // 清除半透明状态栏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 告诉系统需要绘制状态栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Lays content under the status and navigation bars and hides navigation. onResume applies
        // the same flags again each time the page returns to the foreground.
        window.getDecorView().setSystemUiVisibility(    //Android 4.4及以上沉浸式全屏
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |     //保持布局稳定
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |//布局部分会延伸到导航栏
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |//布局部分会延伸到状态栏
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        //修改状态栏、导航栏颜色为透明
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // Registered only after setup succeeds, and cleared in onDestroy.
        VIPMemberConfig.getInstance().setSdk(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Page state is reset and the root view detached before the hidden notification fires, so
        // a listener already sees the page as closed.
        VIPMemberConfig.getInstance().pageOpen = false;
        VIPMemberConfig.getInstance().setSdk(null);

        ReactNativeManager.getInstance().detachRootView(sessionId);
        ReactNativeManager.getInstance().onActivityDestroy();

        VIPMemberConfig.getInstance().notifyHidden();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactHost != null){
            reactHost.getReactInstanceManager().onHostPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result is not delivered here. It is wrapped in a callback that onResume runs, and
        // the listener is dropped once it returns true.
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

        Window window = getWindow();

        window.getDecorView().setSystemUiVisibility(    //Android 4.4及以上沉浸式全屏
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |     //保持布局稳定
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |//布局部分会延伸到导航栏
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |//布局部分会延伸到状态栏
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        if (reactHost != null){
            reactHost.getReactInstanceManager().onHostResume(this, this);
        }
        RnLog.info("VIPMemberRnActivity", "onResume耗时：" + (System.currentTimeMillis() - createTime));

        // Runs a stored permission result once and then clears it, so a later resume does not
        // deliver it again.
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

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(
            String[] permissions,
            int requestCode,
            PermissionListener listener) {
        // The listener is always stored, but on versions below M no request is made, so it never
        // gets a result.
        permissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

}
