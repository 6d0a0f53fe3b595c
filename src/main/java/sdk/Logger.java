package sdk;

/** The survey SDK's log calls, passed to the shared logger. */
public final class Logger {

    private Logger() {
    }

    public static void info(String tag, String msg) {
        log.Logger.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        log.Logger.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        log.Logger.error(tag, msg);
    }
}
