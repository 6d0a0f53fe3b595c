package common;

import log.Logger;

/** Logs each bridge request with its answer. */
public final class BridgeLog {

    private BridgeLog() {
    }

    public static void log(String bridge, String request, String response) {
        Logger.debug(bridge, "invoke " + request + " -> " + response);
    }
}
