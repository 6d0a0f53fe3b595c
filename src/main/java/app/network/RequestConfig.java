package app.network;

/** Threads, timeout and retry settings of a {@link RequestQueue}; subclasses change them. */
public class RequestConfig {
    public int getThreadCount() {
        return 2;
    }

    public float getBackoffMultiplier() {
        return 1f;
    }

    public int getDefaultTimeout() {
        return 15000;
    }

    public int getMaxRetries() {
        return 2;
    }

    public long getRetryDelay() {
        return 1000;
    }
}
