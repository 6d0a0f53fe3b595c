// Stand-in for React Native's ReactRootView: an empty FrameLayout that records the app it was started with
// and tells its listener when it is attached to the instance. Nothing is rendered.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    public interface ReactRootViewEventListener {
        void onAttachedToReactInstance(ReactRootView rootView);
    }

    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private ReactRootViewEventListener eventListener;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName) {
        reactInstanceManager = manager;
        jsModuleName = moduleName;
        if (eventListener != null) {
            eventListener.onAttachedToReactInstance(this);
        }
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
    }

    public void setEventListener(ReactRootViewEventListener listener) {
        eventListener = listener;
    }

    public void setIsFabric(boolean isFabric) {
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }
}
