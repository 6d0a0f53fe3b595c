package sdk.events;

/** One file probe: the key to report and a JSON array string of candidate paths. */
public final class FileCheck {
    public final String key;
    public final String paths;

    public FileCheck(String key, String paths) {
        this.key = key;
        this.paths = paths;
    }
}
