package sdk.events;

public final class AvailabilityCheck {
    /** A provider can run when it is enabled and has file checks configured. */
    public static boolean isAvailable(FileInfoProvider provider) {
        return provider.isEnabled() && provider.hasFileInfo();
    }
}
