package com.ralrano.aviaunifiedevent.core.publics;

import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPlatform;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPriority;

/** What one platform needs to start; configs start in ascending priority. */
public abstract class AviaUnifiedEventConfig {
    public abstract AviaUnifiedEventPlatform platform();

    public abstract AviaUnifiedEventPriority priority();
}
