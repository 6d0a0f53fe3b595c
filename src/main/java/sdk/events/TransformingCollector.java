/*
 * Filters lifecycle events through the StateSwitchMap table that MappingCollector also uses. An
 * event whose entry is 0 is swallowed, and any other is passed on unchanged.
 */
package sdk.events;

import app.core.LifecycleEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/** Passes on ON_FOREGROUND and ON_BACKGROUND and drops every other LifecycleEvent. */
public final class TransformingCollector implements FlowCollector {
    private final FlowCollector downstream;

    public TransformingCollector(FlowCollector downstream) {
        this.downstream = downstream;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        // A swallowed event returns Unit.INSTANCE, so the upstream flow keeps emitting.
        if (StateSwitchMap.$SwitchMap$app$core$LifecycleEvent[((LifecycleEvent) value).ordinal()] == 0) {
            return Unit.INSTANCE;
        }
        return downstream.emit(value, continuation);
    }
}
