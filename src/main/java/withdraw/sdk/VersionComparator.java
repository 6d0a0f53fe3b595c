package withdraw.sdk;

/**
 * 版本号比较工具类。
 */
public class VersionComparator {

    /**
     * 比较两个版本号。
     *
     * @param version1 第一个版本号（格式："a.b.c"）
     * @param version2 第二个版本号（格式："a.b.c"）
     * @return 负数表示 version1 小于 version2；
     *         零表示相等；
     *         正数表示 version1 大于 version2。
     */
    public static int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        int maxLength = Math.max(parts1.length, parts2.length);

        for (int i = 0; i < maxLength; i++) {
            // Missing parts count as zero, so "1.2" equals "1.2.0"; a non-numeric part throws
            // NumberFormatException.
            int v1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int v2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (v1 != v2) {
                // Only the sign matters; for example, 1.10 against 1.9 returns 1.
                return v1 - v2;
            }
        }

        return 0; // 版本号相等
    }
}
