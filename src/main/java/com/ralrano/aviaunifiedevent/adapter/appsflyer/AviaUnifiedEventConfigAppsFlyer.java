/*
 * Start settings for the AppsFlyer adapter: the dev key and conversion listener that its start
 * passes to AppsFlyer's init. It has High priority, which has the lowest value, 0, so it starts
 * first.
 */
package com.ralrano.aviaunifiedevent.adapter.appsflyer;

import com.appsflyer.AppsFlyerConversionListener;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPlatform;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPriority;

public class AviaUnifiedEventConfigAppsFlyer extends AviaUnifiedEventConfig {
    public String appsFlyerDevKey;
    public AppsFlyerConversionListener appsFlyerConversionListener;

    @Override
    public AviaUnifiedEventPlatform platform() {
        return AviaUnifiedEventPlatform.AppsFlyer;
    }

    @Override
    public AviaUnifiedEventPriority priority() {
        return AviaUnifiedEventPriority.High;
    }
}
