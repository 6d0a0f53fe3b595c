package com.ralrano.rn.growth;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.ralrano.rn.growth.bundle.GrowthBundleManager;
import com.ralrano.rn.growth.bundle.ResolvedBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** RN host of the growth page: the core package and GrowthModule; the downloaded bundle when resolve() picks it, else the built-in one. */
public class GrowthRnHost extends ReactNativeHost {
    private final GrowthBundleManager bundleManager;

    public GrowthRnHost(Application application, GrowthBundleManager bundleManager) {
        super(application);
        this.bundleManager = bundleManager;
    }

    @Override
    protected String getJSBundleFile() {
        ResolvedBundle bundle = bundleManager.resolve();
        if (bundle != null && bundle.remote) {
            return bundle.path;
        }
        return super.getJSBundleFile();
    }

    @Override
    protected String getBundleAssetName() {
        return "growth.android.bundle";
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

    @Override
    protected List<ReactPackage> getPackages() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage(null));
        packages.add(new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                return Collections.singletonList(new GrowthModule(reactContext));
            }
        });
        return packages;
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }
}
