// Stand-in for React Native's ReactInstanceManager. It holds the context and modules that its host built and
// the bundle the host chose, and tracks the host activity's lifecycle. No JS runs: back goes straight to the
// default handler.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;
    private final String sourceUrl;
    private LifecycleState lifecycleState = LifecycleState.BEFORE_CREATE;
    private DefaultHardwareBackBtnHandler backBtnHandler;
    private boolean destroyed;

    ReactInstanceManager(ReactApplicationContext reactContext, String sourceUrl) {
        this.reactContext = reactContext;
        this.sourceUrl = sourceUrl;
    }

    public ReactContext getCurrentReactContext() {
        return destroyed ? null : reactContext;
    }

    /** The bundle the host chose: a file path, or "assets://" and the asset name. */
    public String getSourceURL() {
        return sourceUrl;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public void onHostResume(Activity activity) {
        onHostResume(activity, null);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        backBtnHandler = handler;
        reactContext.onHostResume(activity);
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        lifecycleState = LifecycleState.BEFORE_CREATE;
        for (NativeModule module : reactContext.getNativeModules()) {
            module.onCatalystInstanceDestroy();
        }
    }
}
