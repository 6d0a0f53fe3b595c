/*
 * Start settings for the Facebook platform. It carries no fields of its own and has Default
 * priority (1), so it starts after any High-priority config.
 */
package com.ralrano.aviaunifiedevent.adapter.facebook;

import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPlatform;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPriority;

public class AviaUnifiedEventConfigFacebook extends AviaUnifiedEventConfig {
    @Override
    public AviaUnifiedEventPlatform platform() {
        return AviaUnifiedEventPlatform.Facebook;
    }

    @Override
    public AviaUnifiedEventPriority priority() {
        return AviaUnifiedEventPriority.Default;
    }
}
