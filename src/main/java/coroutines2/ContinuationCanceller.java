package coroutines2;

/** Cancels a handle with the given cause. */
public final class ContinuationCanceller {
    private ContinuationCanceller() {}

    public static void cancel(CancellableHandle<?> handle, Throwable cause) {
        handle.cancel(cause);
    }
}
