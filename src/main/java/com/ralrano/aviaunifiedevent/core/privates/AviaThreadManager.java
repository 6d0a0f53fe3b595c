package com.ralrano.aviaunifiedevent.core.privates;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One worker thread: the unified event calls run one at a time, in the order they were made. */
public class AviaThreadManager {
    private static final AviaThreadManager instance = new AviaThreadManager();

    private final ExecutorService executor =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "Avia.UnifiedEventThread"));

    public static AviaThreadManager sharedInstance() {
        return instance;
    }

    public void executeTask(Runnable task) {
        executor.execute(task);
    }
}
