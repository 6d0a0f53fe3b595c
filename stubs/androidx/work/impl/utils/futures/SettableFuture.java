// Stand-in for WorkManager's SettableFuture (an AAR-only library): a future completed once by set().
package androidx.work.impl.utils.futures;

import java.util.concurrent.CompletableFuture;

public final class SettableFuture<V> extends CompletableFuture<V> {
    public boolean set(V value) {
        return complete(value);
    }
}
