package sdk.events;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SystemUtils {
    /** The device's local time with its UTC offset, e.g. 2024-05-01T13:45:10.123+0200. */
    public static String getLocalTime() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    /** One background thread that runs the buffer's tasks in order. */
    public static ExecutorService newExecutor() {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "EventsBuffer");
            thread.setDaemon(true);
            return thread;
        });
    }
}
