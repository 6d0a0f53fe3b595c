package com.ralrano.aviaunifiedevent.core.privates;

public class AviaEventExtraTool {
    /** The remote-config server; the tree names none, so it is empty until set. */
    public static String domain = "";

    public static String GetDomainFromEnv() {
        return domain;
    }

    public static boolean StringNullStrValueExamine(String value) {
        return value == null || value.isEmpty() || "null".equals(value);
    }
}
