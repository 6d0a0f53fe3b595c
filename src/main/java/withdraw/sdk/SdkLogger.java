package withdraw.sdk;

/**
 * Заглушка логирования SDK: вызовы ничего не выводят.
 */
public final class SdkLogger {

    /**
     * Both methods discard their arguments, so nothing is ever logged, whatever the debug flag
     * says.
     */
    public static void log(String tag, String message) {
    }

    public static void logError(String tag, String message, Throwable t) {
    }
}
