package com.ralrano.rn.account.cache;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.react.ReactRootView;
import com.facebook.react.config.ReactFeatureFlags;
import com.ralrano.rn.account.component.AccountReactHost;

import java.util.Objects;

/** Builds the account page's RN root view once and hands it to each page that asks, keyed by the page. */
public class AccountReactNativeViewManager {

    private static final AccountReactNativeViewManager instance = new AccountReactNativeViewManager();
    private AccountReactHost host;
    private ReactRootView rootView;
    private String cacheKey;

    public static AccountReactNativeViewManager getInstance() {
        return instance;
    }

    public AccountReactHost getAccountReactHost() {
        return host;
    }

    /** Builds the root view on first use, takes it out of its old parent and gives it to the page with this key. */
    public ReactRootView getRnRootView(Activity activity, String cacheKey) {
        if (rootView == null) {
            ReactFeatureFlags.enableEagerRootViewAttachment = false;
            host = new AccountReactHost(activity.getApplication());
            rootView = new ReactRootView(activity);
            rootView.startReactApplication(host.getReactInstanceManager(), "AviaAccount");
        }
        removeFromParentView(null);
        this.cacheKey = cacheKey;
        return rootView;
    }

    /** A null key always detaches; another key only when it is the current page's. */
    public void removeFromParentView(String cacheKey) {
        if (rootView == null || (cacheKey != null && !Objects.equals(this.cacheKey, cacheKey))) {
            return;
        }
        ViewParent parent = rootView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(rootView);
        }
    }
}
