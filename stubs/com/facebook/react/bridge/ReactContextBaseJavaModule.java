// Stand-in for React Native's ReactContextBaseJavaModule: a native module tied to its ReactApplicationContext.
package com.facebook.react.bridge;

import android.app.Activity;

/**
 * Unlike React Native, a module built with a null context gets null back here instead of a failed
 * assertion.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    public final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    protected final Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }

    @Override
    public void initialize() {
    }

    @Override
    public void onCatalystInstanceDestroy() {
    }
}
