package rnhost;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bundle2.BundleInfo;

/**
 * The RN host type the VIP page keeps; RnHost is the one ReactNativeManager builds. The pages' hosts share it: the core
 * package and the page's modules, the downloaded bundle when its file is there, else the built-in one.
 */
public abstract class CachedRnHost extends ReactNativeHost {
    protected CachedRnHost(Application application) {
        super(application);
    }

    /** The page's own native modules. */
    protected List<NativeModule> modules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    /** The downloaded bundle, or null for the built-in one. */
    protected BundleInfo downloadedBundle() {
        return null;
    }

    @Override
    protected String getJSBundleFile() {
        BundleInfo bundle = downloadedBundle();
        if (bundle != null && bundle.getBundlePath() != null) {
            File file = new File(bundle.getBundlePath());
            if (file.exists() && file.length() > 0) {
                return file.getAbsolutePath();
            }
        }
        return super.getJSBundleFile();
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
                return modules(reactContext);
            }
        });
        return packages;
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }
}
