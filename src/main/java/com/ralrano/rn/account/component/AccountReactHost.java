package com.ralrano.rn.account.component;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.List;

/** RN host of the account page: the core package and the built-in account bundle. */
public class AccountReactHost extends ReactNativeHost {

    public AccountReactHost(Application application) {
        super(application);
    }

    @Override
    protected List<ReactPackage> getPackages() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage(null));
        return packages;
    }

    @Override
    protected String getBundleAssetName() {
        return "account.android.bundle";
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }
}
