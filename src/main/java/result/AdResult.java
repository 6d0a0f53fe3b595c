/*
 * Immutable ad-result value generated by AutoValue, with a builder. newBuilder presets the
 * timestamp to 0, so build works without setTimestamp. Status and message are nullable, so they
 * may be left unset and read back as null.
 */
package result;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class AdResult {

    public enum Status {
        OK,

        BAD_CONFIG,

        AUTH_ERROR
    }

    @Nullable
    public abstract Status getStatus();

    @Nullable
    public abstract String getMessage();

    @NonNull
    public abstract long getTimestamp();

    @NonNull
    public static AdResultBuilder newBuilder() {
        return new AutoValue_AdResult.Builder()
                .setTimestamp(0L);
    }

    @AutoValue.Builder
    public abstract static class AdResultBuilder {

        @NonNull
        public abstract AdResultBuilder setStatus(@NonNull Status status);

        @NonNull
        public abstract AdResultBuilder setMessage(@NonNull String message);

        @NonNull
        public abstract AdResultBuilder setTimestamp(long timestamp);

        @NonNull
        public abstract AdResult build();
    }
}
