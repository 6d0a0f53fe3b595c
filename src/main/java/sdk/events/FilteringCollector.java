package sdk.events;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/** Passes on the values its mapper accepts (the collector of FilteredFlow). */
public final class FilteringCollector implements FlowCollector {
    private final FlowCollector downstream;
    private final ValueMapper mapper;

    public FilteringCollector(FlowCollector downstream, ValueMapper mapper) {
        this.downstream = downstream;
        this.mapper = mapper;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        if (!mapper.map(value)) {
            return Unit.INSTANCE;
        }
        return downstream.emit(value, continuation);
    }
}
