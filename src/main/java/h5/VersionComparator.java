package h5;

/**
 * Null-safe version compare over withdraw.sdk.VersionComparator: null or empty ranks lowest, and a part that
 * is not a number counts as 0.
 */
public class VersionComparator {

    public static int compare(String v1, String v2) {
        boolean empty1 = v1 == null || v1.isEmpty();
        boolean empty2 = v2 == null || v2.isEmpty();
        if (empty1 || empty2) {
            return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
        }
        return withdraw.sdk.VersionComparator.compareVersions(numeric(v1), numeric(v2));
    }

    private static String numeric(String version) {
        String[] parts = version.split("\\.");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                out.append('.');
            }
            out.append(parts[i].matches("\\d{1,9}") ? parts[i] : "0");
        }
        return out.toString();
    }
}
