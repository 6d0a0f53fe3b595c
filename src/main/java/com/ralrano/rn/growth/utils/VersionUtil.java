package com.ralrano.rn.growth.utils;

/** Version compare of the growth SDK: the same rule as h5.VersionComparator. */
public class VersionUtil {
    public static int compare(String v1, String v2) {
        return h5.VersionComparator.compare(v1, v2);
    }
}
