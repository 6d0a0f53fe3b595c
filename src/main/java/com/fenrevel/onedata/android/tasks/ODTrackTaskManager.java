/*
 * Runs submitted tasks one at a time on a single background thread, shared process-wide and
 * created lazily. Callers get the shared instance through getInstance and pass Runnables to
 * executeTask. executeTask ignores null and logs, rather than throws, when the pool refuses a
 * task.
 */
package com.fenrevel.onedata.android.tasks;

import com.fenrevel.onedata.android.utils.ODLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ODTrackTaskManager {

    private static volatile ODTrackTaskManager trackTaskManager = null;

    private final ExecutorService mPool;
    private static final int POOL_SIZE = 1;
    private static final String THREAD_TASK_EXECUTE = "OD.TaskExecuteThread";

    // private constructor.
    private ODTrackTaskManager() {
        // One core thread, one maximum thread and an unbounded queue, so tasks run strictly in
        // submission order and a submission is never refused for a full queue.
        mPool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, THREAD_TASK_EXECUTE);
            }
        });
    }

    public static ODTrackTaskManager getInstance() {
        // Double-checked locking: the volatile field makes sure threads that skip the lock see a
        // fully built instance.
        if (trackTaskManager == null) {
            synchronized (ODTrackTaskManager.class) {
                if (trackTaskManager == null) {
                    trackTaskManager = new ODTrackTaskManager();
                }
            }
        }
        return trackTaskManager;
    }

    public void executeTask(Runnable r) {
        if (r == null) {
            return;
        }
        try {
            mPool.execute(r);
        } catch (Exception e) {
            ODLog.w("[OneData]","executeTask 异常: " + e.getMessage());
        }
    }

}
