package rnhost;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

/** The RN host type the VIP page keeps; RnHost is the one SelriLixManager builds. */
public abstract class CachedRnHost extends ReactNativeHost {
    protected CachedRnHost(Application application) {
        super(application);
    }
}
