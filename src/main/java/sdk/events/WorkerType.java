/*
 * Kinds of background worker, each with a two-letter code.
 */
package sdk.events;

public enum WorkerType {
    CONFIGURATION_FETCHER("CF"),
    EVENT_SENDING("ES");
    
    public final String code;

    WorkerType(String code) {
        this.code = code;
    }
}
