package sdk.events;

public final class CachePolicy {
    /** A provider's cached states stay valid while it has file checks configured. */
    public static boolean isValid(FileInfoProvider provider) {
        return provider.hasFileInfo();
    }
}
