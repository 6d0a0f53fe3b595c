package com.ralrano.aviaunifiedevent.core.publics;

import com.ralrano.aviaunifiedevent.core.privates.AviaUnifiedEventManagerPrivate;

/** The public face of the unified event manager. */
public class AviaUnifiedEventManager extends AviaUnifiedEventManagerPrivate {
}
