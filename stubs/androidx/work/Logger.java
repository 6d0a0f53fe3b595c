// Stand-in for WorkManager's Logger (an AAR-only library): the log tag prefix.
package androidx.work;

public abstract class Logger {
    public static String tagWithPrefix(String tag) {
        String full = "WM-" + tag;
        return full.length() > 23 ? full.substring(0, 23) : full;
    }
}
