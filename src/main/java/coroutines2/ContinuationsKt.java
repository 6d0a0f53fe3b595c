/*
 * Static helpers that pass a handle and argument on to ContinuationCanceller.cancel or
 * ContinuationResumer.resume, returning the resumer's result unchanged.
 */
package coroutines2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContinuationsKt {
    public static final void cancelWith(@NotNull CancellableHandle<?> $this$cancelWith, @Nullable Throwable cause) {
        ContinuationCanceller.cancel($this$cancelWith, cause);
    }

    @NotNull
    public static final <E> Object resumeValue(@NotNull ResumableHandle<? super E> $this$resumeValue, E value) {
        return ContinuationResumer.resume($this$resumeValue, value);
    }
}
