/*
 * Wraps an upstream flow so that collection goes through a UnitCollector around the downstream
 * collector.
 */
package sdk.events;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class UnitFlow implements Flow {

    public final Flow upstream;

    public UnitFlow(Flow upstream) {
        this.upstream = upstream;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation completion) {
        Object result = upstream.collect(new UnitCollector(collector), completion);
        // Passes the suspension marker through; any finished result becomes Unit.
        return (result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE);
    }
}
