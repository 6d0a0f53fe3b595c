package coroutines2;

/** Resumes a handle with a value. */
public final class ContinuationResumer {
    private ContinuationResumer() {}

    public static <E> Object resume(ResumableHandle<? super E> handle, E value) {
        return handle.resume(value);
    }
}
