/*
 * Looks up each LifecycleEvent's ordinal in StateSwitchMap's table and sends that int, not the
 * event, to the downstream collector.
 */
package sdk.events;

import app.core.LifecycleEvent;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/** Emits each LifecycleEvent's StateSwitchMap case: 1 foreground, 2 background, 0 otherwise. */
public final class MappingCollector implements FlowCollector {
    private final FlowCollector downstream;

    public MappingCollector(FlowCollector downstream) {
        this.downstream = downstream;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        // The cast throws ClassCastException for any value that is not a LifecycleEvent.
        return downstream.emit(StateSwitchMap.$SwitchMap$app$core$LifecycleEvent[((LifecycleEvent) value).ordinal()], continuation);
    }
}
