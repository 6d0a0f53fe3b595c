/*
 * A process-wide registry of platform adapters; the constructor registers only the AppsFlyer
 * adapter.
 */
package com.ralrano.aviaunifiedevent.core.privates.adapters;

import com.ralrano.aviaunifiedevent.adapter.appsflyer.AviaEventAdapterAppsFlyer;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPlatform;

import java.util.ArrayList;

/** The registered adapters, one per platform. */
public class AviaUnifiedEventAdapterManager {
    private static final AviaUnifiedEventAdapterManager instance = new AviaUnifiedEventAdapterManager();

    private final ArrayList<AviaEventAdapter> adapters = new ArrayList<>();

    private AviaUnifiedEventAdapterManager() {
        adapters.add(new AviaEventAdapterAppsFlyer());
    }

    public static AviaUnifiedEventAdapterManager sharedInstance() {
        return instance;
    }

    public ArrayList<AviaEventAdapter> adapters() {
        // Returns a copy, so callers cannot add or remove registered adapters through it.
        return new ArrayList<>(adapters);
    }

    /**
     * Returns the first adapter whose platform() is the given value, or null. With only the
     * AppsFlyer adapter registered, None, Facebook and All all return null.
     */
    public AviaEventAdapter adapterForPlatform(AviaUnifiedEventPlatform platform) {
        for (AviaEventAdapter adapter : adapters) {
            if (adapter.platform() == platform) {
                return adapter;
            }
        }
        return null;
    }
}
