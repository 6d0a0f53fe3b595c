package app.core;

import android.util.Log;

/**
 * Centralized logging for the application.
 *
 * Usage:
 *   FtrLogger.info("MyClass", "Something happened");
 *   FtrLogger.logError("MyClass", "Failed to load", exception);
 *
 * Error reporting policy:
 *   - reportThrowable() logs the error and, if requested, passes the throwable
 *     to the error handler (if one is set)
 */
public abstract class FtrLogger {

    /**
     * logError only checks for a level below 1; Log.WARN is 5, so that check passes.
     */
    private static int logLevel = Log.WARN;

    /**
     * Enable/disable logging
     */
    private static boolean enabled = true;

    private static ErrorHandler errorHandler = null;

    public static void error(String tag, String msg) {
        logError(tag, msg, null);
    }

    public static void logError(String tag, String msg, Throwable throwable) {
        if (!enabled || logLevel < 1) return;
        String fullTag = buildTag(tag);
        if (throwable != null) {
            Log.e(fullTag, msg, throwable);
        } else {
            Log.e(fullTag, msg);
        }
    }

    public static void reportThrowable(String tag, String summary, Throwable throwable, boolean reportToService) {
        if (enabled && logLevel >= 1) {
            logError(tag, summary, throwable);
        }
        // Forwarding to the handler ignores enabled and logLevel; it needs a throwable, a handler
        // and reportToService.
        if (throwable != null && errorHandler != null && reportToService) {
            errorHandler.onError(throwable);
        }
    }

    /**
     * Info-level logging.
     */
    public static void info(String tag, String msg) {
        if (!enabled) return;
        Log.i(buildTag(tag), msg);
    }

    private static String buildTag(String tag) {
        // Keeps the full tag at most 23 characters: a 25-character tag keeps its first 19 after
        // the prefix. A null tag throws NullPointerException.
        return (tag.length() > 19)
        	   ? "Ftr-" + tag.substring(0, 19)
        	   : "Ftr-" + tag;
    }

    /**
     * Passing null stops forwarding in reportThrowable.
     */
    public static void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    public interface ErrorHandler {
        void onError(Throwable throwable);
    }
}
