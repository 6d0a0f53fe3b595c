package sdk.events;

/** Decides whether a flow value is passed on. */
public interface ValueMapper {
    boolean map(Object value);
}
