// Stand-in for React Native's ReactNativeHost. getReactInstanceManager() builds the instance once: it records
// the bundle (getJSBundleFile(), else "assets://" + getBundleAssetName()), makes one ReactApplicationContext,
// builds the modules of every package and initializes them. No JS is loaded.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = createReactInstanceManager();
        }
        return reactInstanceManager;
    }

    /**
     * Unlike React Native, which creates the context and its modules only when the instance starts
     * in the background, this stub builds and initializes every module here and ignores
     * getUseDeveloperSupport.
     */
    protected ReactInstanceManager createReactInstanceManager() {
        String bundleFile = getJSBundleFile();
        String source = bundleFile != null ? bundleFile : "assets://" + getBundleAssetName();
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : getPackages()) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        context.setNativeModules(modules);
        for (NativeModule module : modules) {
            module.initialize();
        }
        return new ReactInstanceManager(context, source);
    }

    protected String getJSBundleFile() {
        return null;
    }

    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    protected abstract List<ReactPackage> getPackages();

    public abstract boolean getUseDeveloperSupport();
}
