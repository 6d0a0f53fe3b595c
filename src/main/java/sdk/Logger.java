package sdk;

import log.Logger2;

/** The survey SDK's log calls, passed to the shared logger. */
public final class Logger {

    private Logger() {
    }

    public static void info(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger2.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger2.error(tag, msg);
    }
}
