/*
 * Wraps an upstream flow so that collecting it passes each value through a FilteringCollector
 * holding the downstream collector and the predicate.
 */
package sdk.events;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Sends each upstream value through a FilteringCollector built with predicate.
 */
public final class FilteredFlow implements Flow {

    public final Flow upstream;
    public final ValuePredicate predicate;

    public FilteredFlow(Flow upstream, ValuePredicate predicate) {
        this.upstream = upstream;
        this.predicate = predicate;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation completion) {
        Object result = upstream.collect(new FilteringCollector(collector, predicate), completion);
        // The suspension marker is passed through unchanged; any other result becomes Unit.
        return (result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE);
    }
}
