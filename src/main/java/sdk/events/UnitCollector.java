/*
 * Discards each incoming value and emits Unit.INSTANCE downstream instead, so the downstream gets
 * one payload-free signal per upstream emission.
 */
package sdk.events;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/** Emits Unit for each value. */
public final class UnitCollector implements FlowCollector {
    private final FlowCollector downstream;

    public UnitCollector(FlowCollector downstream) {
        this.downstream = downstream;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        return downstream.emit(Unit.INSTANCE, continuation);
    }
}
