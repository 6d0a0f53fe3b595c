// Stand-in for the Facebook SDK's settings entry (AAR only): keeps the data processing options it is given.
package com.facebook;

public class FacebookSdk {
    public static String[] dataProcessingOptions = null;
    public static int dataProcessingCountry = 0;
    public static int dataProcessingState = 0;

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
        dataProcessingCountry = country;
        dataProcessingState = state;
    }
}
