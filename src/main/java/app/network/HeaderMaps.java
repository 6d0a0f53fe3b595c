package app.network;

import java.util.Map;
import java.util.TreeMap;

/** Header maps whose keys match whatever their case. */
public final class HeaderMaps {
    private HeaderMaps() {}

    public static Map<String, String> caseInsensitive(Map<String, String> headers) {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        map.putAll(headers);
        return map;
    }
}
