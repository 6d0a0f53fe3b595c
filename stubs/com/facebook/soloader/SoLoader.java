// Stand-in for React Native's SoLoader: there are no native libraries to load under the Android host.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
