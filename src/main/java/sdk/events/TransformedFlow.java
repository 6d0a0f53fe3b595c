/*
 * Wraps an upstream flow so that collection passes through a TransformingCollector around the
 * downstream collector.
 */
package sdk.events;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class TransformedFlow implements Flow {

    public final Flow upstream;

    public TransformedFlow(Flow upstream) {
        this.upstream = upstream;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation completion) {
        Object result = upstream.collect(new TransformingCollector(collector), completion);
        // Keeps the suspension marker and maps any finished result to Unit.
        return (result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE);
    }
}
