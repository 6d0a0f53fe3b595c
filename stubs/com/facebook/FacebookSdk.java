// Stand-in for the Facebook SDK's settings entry (AAR only): keeps the data processing options it is given.
package com.facebook;

public class FacebookSdk {
    public static String[] dataProcessingOptions = null;

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
    }
}
