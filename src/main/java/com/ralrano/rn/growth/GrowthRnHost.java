/*
 * Configures the growth page's React host: which JS bundle file it loads and which native module
 * it exposes. The bundle choice is delegated to GrowthBundleManager each time it is asked.
 */
package com.ralrano.rn.growth;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralrano.rn.growth.bundle.GrowthBundleManager;
import com.ralrano.rn.growth.bundle.ResolvedBundle;

import java.util.Collections;
import java.util.List;

import rnhost.CachedRnHost;

/** RN host of the growth page: the core package and GrowthModule; the downloaded bundle when resolve() picks it, else the built-in one. */
public class GrowthRnHost extends CachedRnHost {
    private final GrowthBundleManager bundleManager;

    public GrowthRnHost(Application application, GrowthBundleManager bundleManager) {
        super(application);
        this.bundleManager = bundleManager;
    }

    @Override
    protected String getJSBundleFile() {
        // resolve() runs again on each call; a null result or a bundle that is not remote falls
        // back to the parent host's choice.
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
    protected List<NativeModule> modules(ReactApplicationContext reactContext) {
        // A new GrowthModule for each context it is given, in an immutable one-element list.
        return Collections.singletonList(new GrowthModule(reactContext));
    }
}
