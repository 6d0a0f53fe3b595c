/*
 * Puts a ValuePredicate in front of a flow collector. Each value it accepts goes downstream with
 * the same continuation, and each value it rejects is dropped.
 */
package sdk.events;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/** Passes on the values its predicate accepts (the collector of FilteredFlow). */
public final class FilteringCollector implements FlowCollector {
    private final FlowCollector downstream;
    private final ValuePredicate predicate;

    public FilteringCollector(FlowCollector downstream, ValuePredicate predicate) {
        this.downstream = downstream;
        this.predicate = predicate;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        // A rejected value returns Unit.INSTANCE, so the upstream emit completes normally and the
        // flow keeps going.
        if (!predicate.test(value)) {
            return Unit.INSTANCE;
        }
        return downstream.emit(value, continuation);
    }
}
