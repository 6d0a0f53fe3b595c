package rnhost;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.ralrano.rn.withdraw.react.WithdrawModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bundle2.BundleInfo;
import app.hotupdate.HotUpdateManager;

/** RN host of the withdraw page: the core package and WithdrawModule; the downloaded bundle, else the built-in one. */
public class ReactHost extends ReactNativeHost {

    public ReactHost(Application application) {
        super(application);
    }

    @Override
    protected String getJSBundleFile() {
        BundleInfo bundle = HotUpdateManager.getInstance().getCurrentBundleInfo();
        if (bundle != null && bundle.getBundlePath() != null) {
            File file = new File(bundle.getBundlePath());
            if (file.exists() && file.length() > 0) {
                return file.getAbsolutePath();
            }
        }
        return super.getJSBundleFile();
    }

    @Override
    protected String getBundleAssetName() {
        return "withdraw.android.bundle";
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
                return Collections.singletonList(WithdrawModule.getInstance(reactContext));
            }
        });
        return packages;
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }
}
