/*
 * Plugs the withdraw page into CachedRnHost: the bundle reported by app.hotupdate.HotUpdateManager
 * is tried first, and the asset name is the fallback when that file is absent or empty.
 */
package rnhost;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralrano.rn.withdraw.react.WithdrawModule;

import java.util.Collections;
import java.util.List;

import app.bundle2.BundleInfo;
import app.hotupdate.HotUpdateManager;

/** RN host of the withdraw page: the core package and WithdrawModule; the downloaded bundle, else the built-in one. */
public class ReactHost extends CachedRnHost {

    public ReactHost(Application application) {
        super(application);
    }

    @Override
    protected BundleInfo downloadedBundle() {
        return HotUpdateManager.getInstance().getCurrentBundleInfo();
    }

    @Override
    protected String getBundleAssetName() {
        // ReactNativeHost loads this asset from the APK when getJSBundleFile returns null, which
        // the base host does when no downloaded file is usable.
        return "withdraw.android.bundle";
    }

    @Override
    protected List<NativeModule> modules(ReactApplicationContext reactContext) {
        return Collections.singletonList(WithdrawModule.getInstance(reactContext));
    }
}
