package com.ralrano.rn.account.component;

import android.app.Application;

import rnhost.CachedRnHost;

/** RN host of the account page: the core package and the built-in account bundle. */
public class AccountReactHost extends CachedRnHost {

    public AccountReactHost(Application application) {
        super(application);
    }

    @Override
    protected String getBundleAssetName() {
        return "account.android.bundle";
    }
}
