package coroutines2;

/** Something that can be cancelled with a cause. */
public interface CancellableHandle<T> {
    boolean cancel(Throwable cause);
}
