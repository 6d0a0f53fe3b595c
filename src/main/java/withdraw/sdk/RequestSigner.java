package withdraw.sdk;

/**
 * Генератор security-token.
 *
 * Формат: {appKey}:{hash(path + secret + timestamp)}
 */
public final class RequestSigner {

    /**
     * Вычисляет security-token для исходящего запроса.
     *
     * @param path      путь запроса; null считается пустой строкой
     * @param appKey    appKey из SdkConfig
     * @param secret    secret из SdkConfig
     * @param timestamp текущее время в мс (System.currentTimeMillis())
     * @return строка security-token или пустая строка, если appKey или timestamp не заданы
     */
    public static String sign( String path, String appKey, String secret, String timestamp) {
        // Callers treat an empty result as the failure signal, while a blank secret is simply left
        // out.
        if (isBlank(appKey) || isBlank(timestamp)) return "";
        // Parts are joined in a fixed order with no separators; for example, path "/w", secret "k"
        // and timestamp "123" give "/wk123".
        String toSign = nullToEmpty(path) + nullToEmpty(secret) + timestamp;
        String md5Hex = Hasher.instance.hash(toSign);
        return appKey + ":" + md5Hex;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
