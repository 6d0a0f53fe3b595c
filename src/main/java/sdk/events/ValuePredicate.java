package sdk.events;

/** Decides whether a flow value is passed on. */
public interface ValuePredicate {
    boolean test(Object value);
}
