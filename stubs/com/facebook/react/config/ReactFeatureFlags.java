// Stand-in for React Native's feature flags: only the flag the app sets.
package com.facebook.react.config;

public class ReactFeatureFlags {
    public static boolean enableEagerRootViewAttachment = false;
}
