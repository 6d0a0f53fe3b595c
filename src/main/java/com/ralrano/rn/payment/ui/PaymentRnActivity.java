/*
 * Hosts a shared React Native root view taken from PaymentReactNativeViewManager. Lifecycle, back,
 * activity-result and new-intent callbacks are forwarded to that manager's React instance. The
 * static curTag holds the tag of the most recently created instance, and onDestroy tears down the
 * shared view only when its own tag still matches. The activity is passed to pk.c_2.c().p in
 * onCreate and, when j reports it, to r in onDestroy; it finishes on a FinishActivityEvent.
 * Location permission results for request codes 1001 and 1002 are tracked and passed to the bridge
 * module.
 */
package com.ralrano.rn.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrano.rn.payment.api.AviaPaymentManager;
import com.ralrano.rn.payment.bridge.BridgeMgr;
import com.ralrano.rn.payment.cache.NativeHost;
import com.ralrano.rn.payment.cache.PaymentReactNativeViewManager;
import com.ralrano.rn.payment.eventbus.FinishActivityEvent;
import com.ralrano.rn.payment.helper.TrackHelper;
import com.ralrano.rn.payment.utils.LogUtil;
import com.facebook.react.ReactRootView;
import com.facebook.soloader.SoLoader;

import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


public class PaymentRnActivity extends BaseRnActivity {
    /**
     * Shared by all instances: each onCreate overwrites it with its own tag, and only the instance
     * whose tag still matches runs the cleanup in onDestroy.
     */
    static volatile String curTag = "";
    /**
     * Only ever set to false here, in onDestroy of the instance that owns curTag.
     */
    public static volatile boolean isShow = false;
    NativeHost nativeHost;
    private final static String TAG = "PaymentRnActivity";
    /**
     * A random UUID per instance, compared with curTag in onDestroy to decide which instance owns
     * the shared view.
     */
    volatile String tag = UUID.randomUUID().toString();

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PaymentRnActivity.class);
        context.startActivity(intent);
    }

    private long startTime;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // nativeHost stays null when onCreate returned early, which is why every forwarding
        // callback checks it first.
        if (nativeHost != null) {
            nativeHost.getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    // 返回键交给 RN 处理
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default back behaviour does not run here; what
        // happens is left to the React instance manager.
        if (nativeHost != null) {
            nativeHost.getReactInstanceManager().onBackPressed();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // SoLoader is initialised first, before super.onCreate and before any React view is
        // obtained.
        SoLoader.init(this, false);
        super.onCreate(savedInstanceState);
        // Claiming curTag makes this instance the one that does the cleanup in onDestroy, even
        // while an earlier instance is still alive.
        curTag = tag;
        startTime = System.currentTimeMillis();
        pk.c_2.c().p(this);
        PaymentReactNativeViewManager.getInstance().onPaymentRnActivityStarted();
        // onPaymentRnActivityStarted has already run at this point. On these early returns the
        // matching onPaymentRnActivityDestroyed still comes from onDestroy, because curTag already
        // equals this tag unless a newer instance has claimed it.
        if (!AviaPaymentManager.INSTANCE.isInit()) {
            finish();
            PaymentReactNativeViewManager.getInstance().releaseView(this);
            return;
        }
        ReactRootView rootView = PaymentReactNativeViewManager.getInstance().getRnRootView(this);
        if (rootView == null) {
            LogUtil.Companion.e(TAG, "ReactRootView 为空，无法显示支付页面");
            finish();
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        rootView.setIsFabric(false);
        setContentView(rootView);
        // Fetched only after the root view is set, so the forwarding callbacks do nothing until
        // this point.
        nativeHost = PaymentReactNativeViewManager.getInstance().getNativeHost();


        Window window = getWindow();
        // The status bar is made transparent and the layout extends under it: the translucent flag
        // is cleared, system bar backgrounds are drawn, and the decor view asks for a fullscreen,
        // stable layout.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.Companion.d(TAG, "onDestroy");
        if (pk.c_2.c().j(this)) {
            pk.c_2.c().r(this);
        }
        // For example, if instance A is still finishing when instance B's onCreate sets curTag to
        // B's tag, A's onDestroy skips this block, and B's root view and React instance are left
        // untouched.
        if (TextUtils.equals(curTag, tag)) {
            // The React instance is destroyed only when the view manager is not caching the view;
            // otherwise it stays alive while the view is detached from its parent.
            if (!PaymentReactNativeViewManager.getInstance().needCacheView && nativeHost != null) {
                nativeHost.getReactInstanceManager().destroy();
            }
            PaymentReactNativeViewManager.getInstance().removeFromParentView();
            PaymentReactNativeViewManager.getInstance().onPaymentRnActivityDestroyed();
            isShow = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishActivityEvent event) {
        LogUtil.Companion.e(TAG, "收到FinishActivityEvent");
        // The MAIN thread mode makes the subscriber run on the main thread, so finish is called
        // there.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (nativeHost != null) {
            nativeHost.getReactInstanceManager().onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeHost != null) {
            nativeHost.getReactInstanceManager().onHostPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both request codes track the same approve and reject events. 1001 reports to
        // afterLocationPermission and 1002 to afterGPSLocationPermission, each only when the
        // bridge module exists. An empty grantResults, as when the request is interrupted, counts
        // as a rejection.
        if (requestCode == 1001) { // 定位权限请求码
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TrackHelper.INSTANCE.builder().eventName("click").eventSubType("dialog").cardType("location").actionType("approve").oldEventName("deposit_system_location_approve").track();
                // 权限被授予，通知 RN 层
                if (BridgeMgr.INSTANCE.getBridgeModule() != null) {
                    BridgeMgr.INSTANCE.getBridgeModule().afterLocationPermission(true);
                }

                LogUtil.Companion.d(TAG, "onRequestPermissionsResult: 权限被授予");
            } else {
                TrackHelper.INSTANCE.builder().eventName("click").eventSubType("dialog").cardType("location").actionType("reject").oldEventName("deposit_system_location_reject").track();
                // 权限被拒绝
                if (BridgeMgr.INSTANCE.getBridgeModule() != null) {
                    BridgeMgr.INSTANCE.getBridgeModule().afterLocationPermission(false);
                }
                LogUtil.Companion.e(TAG, "onRequestPermissionsResult: 权限被拒绝");
            }
        }else if (requestCode == 1002) { // GPS定位权限请求码
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TrackHelper.INSTANCE.builder().eventName("click").eventSubType("dialog").cardType("location").actionType("approve").oldEventName("deposit_system_location_approve").track();
                // 权限被授予，通知 RN 层
                if (BridgeMgr.INSTANCE.getBridgeModule() != null) {
                    BridgeMgr.INSTANCE.getBridgeModule().afterGPSLocationPermission(true);
                }
                LogUtil.Companion.d(TAG, "onRequestPermissionsResult: GPS权限被授予");
            } else {
                TrackHelper.INSTANCE.builder().eventName("click").eventSubType("dialog").cardType("location").actionType("reject").oldEventName("deposit_system_location_reject").track();
                // 权限被拒绝
                if (BridgeMgr.INSTANCE.getBridgeModule() != null) {
                    BridgeMgr.INSTANCE.getBridgeModule().afterGPSLocationPermission(false);
                }
                LogUtil.Companion.e(TAG, "onRequestPermissionsResult: GPS权限被拒绝");
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeHost != null) {
            nativeHost.getReactInstanceManager().onHostResume(this);
        }
        long time = System.currentTimeMillis();
        // The value is milliseconds since onCreate, so on later resumes it grows with the
        // activity's lifetime rather than measuring a single resume.
        LogUtil.Companion.i(TAG, "onResume耗时：" + (time - startTime));

    }

}
