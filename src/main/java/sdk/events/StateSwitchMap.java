/*
 * Maps LifecycleEvent ordinals to case numbers for switches: 1 for foreground and 2 for
 * background. Other entries stay 0, and a constant missing at runtime also leaves 0.
 */
package sdk.events;

import app.core.LifecycleEvent;

public abstract class StateSwitchMap {
    public static final int[] $SwitchMap$app$core$LifecycleEvent;

    static {
        int[] ordinals = new int[LifecycleEvent.values().length];
        try {
            ordinals[LifecycleEvent.ON_FOREGROUND.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[LifecycleEvent.ON_BACKGROUND.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$app$core$LifecycleEvent = ordinals;
    }
}
