package rnhost;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralrano.rn.vipmember.VIPMemberModule;

import java.util.Collections;
import java.util.List;

import app.bundle2.BundleInfo;
import app.selrilix.HotUpdateManager;

/** RN host of the VIP page: the core package and VIPMemberModule; the downloaded bundle, else the built-in one. */
public class RnHost extends CachedRnHost {

    public RnHost(Application application) {
        super(application);
    }

    @Override
    protected BundleInfo downloadedBundle() {
        return HotUpdateManager.getInstance().getCurrentBundle();
    }

    @Override
    protected String getBundleAssetName() {
        return "vipmember.android.bundle";
    }

    @Override
    protected List<NativeModule> modules(ReactApplicationContext reactContext) {
        return Collections.singletonList(VIPMemberModule.getInstance(reactContext));
    }
}
