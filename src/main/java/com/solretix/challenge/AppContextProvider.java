package com.solretix.challenge;

import android.content.Context;

/** Holds the application context that the challenge SDK's classes read. */
public final class AppContextProvider {
    private static volatile Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    private AppContextProvider() { }
}
