/*
 * Writes prefixed messages and throwables to the Android log at info, warn or error level, only
 * when the system property magnes.debug.mode reads as true; otherwise both methods return without
 * effect. Each entry is tagged with the caller's simple class name.
 */
package app.logging;

import android.util.Log;

public final class DebugLog {
    /**
     * Read once at class load; a missing property or any value other than "true", ignoring case,
     * gives false, so setting the property afterwards changes nothing.
     */
    private static boolean debugMode = Boolean.valueOf(System.getProperty("magnes.debug.mode", Boolean.FALSE.toString()));

    // Levels: 0 debug, 1 info, 2 warn, 3 error. Debug messages are built but never written.
    public static void log(Class<?> clazz, int logType, String message) {
        if(debugMode) {
            switch (logType) {
                case 0:
                    String TAG = clazz.getSimpleName();
                    message = "****MAGNES DEBUGGING MESSAGE**** : " + message;
                    break;
                case 1:
                    Log.i(clazz.getSimpleName(),
                            "****MAGNES DEBUGGING MESSAGE**** : " + message);
                    break;
                case 2:
                    Log.w(clazz.getSimpleName(),
                            "****MAGNES DEBUGGING MESSAGE**** : " + message);
                    break;
                case 3:
                    if(debugMode) {
                        Log.e(clazz.getSimpleName(),
                                "****MAGNES DEBUGGING MESSAGE**** : " + message);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same level mapping as log but also passes t, so its stack trace is logged; t must
     * be non-null when debug mode is on.
     */
    public static void logThrowable(Class<?> clazz, int logType, Throwable t) {
        if(debugMode) {
            switch (logType) {
                case 0:
                    String TAG = clazz.getSimpleName();
                    String message = "****MAGNES DEBUGGING MESSAGE**** : " + t.getMessage();
                    break;
                case 1:
                    Log.i(clazz.getSimpleName(),
                            "****MAGNES DEBUGGING MESSAGE**** : " + t.getMessage(), t);
                    break;
                case 2:
                    Log.w(clazz.getSimpleName(),
                            "****MAGNES DEBUGGING MESSAGE**** : " + t.getMessage(), t);
                    break;
                case 3:
                    if(debugMode) {
                        Log.e(clazz.getSimpleName(),
                                "****MAGNES DEBUGGING MESSAGE**** : " + t.getMessage(), t);
                    }
                default:
                    break;
            }
        }
    }
}
