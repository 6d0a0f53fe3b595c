package app.network;

import java.util.Map;

/** The attestation code's name for {@link HeaderMaps#caseInsensitive}. */
public final class NetworkHeaders {
    private NetworkHeaders() {}

    public static Map<String, String> of(Map<String, String> headers) {
        return HeaderMaps.caseInsensitive(headers);
    }
}
