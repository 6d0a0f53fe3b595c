package coroutines2;

/** Something waiting for a value. */
public interface ResumableHandle<T> {
    Object resume(T value);
}
