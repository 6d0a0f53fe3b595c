// Stand-in for WorkManager's ListenableWorker (an AAR-only library): its Result kinds.
package androidx.work;

public abstract class ListenableWorker {
    public abstract static class Result {
        public static Result failure() {
            return new Failure();
        }

        public static Result retry() {
            return new Retry();
        }

        public static final class Failure extends Result {}

        public static final class Retry extends Result {}
    }
}
