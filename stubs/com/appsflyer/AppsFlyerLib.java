// Stand-in for the AppsFlyer attribution SDK: no attribution server; it records what the app sets and logs,
// and hands nothing back unless a test calls the listeners it was given.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.deeplink.DeepLinkListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public DeepLinkListener deepLinkListener;
    public boolean started;
    public Boolean waitForCustomerUserId;
    public Integer minTimeBetweenSessions;
    public String[] sharingFilter;
    /** Each logged event as {name, values}. */
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<>());
    /** Every call in order, by member name. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** For tests: a fresh stand-in. */
    public static void reset() {
        instance = new AppsFlyerLib();
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public void setSharingFilterForPartners(String... partners) {
        calls.add("setSharingFilterForPartners");
        sharingFilter = partners;
    }

    public void waitForCustomerUserId(boolean wait) {
        calls.add("waitForCustomerUserId");
        waitForCustomerUserId = wait;
    }

    public void setMinTimeBetweenSessions(int seconds) {
        calls.add("setMinTimeBetweenSessions");
        minTimeBetweenSessions = seconds;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        calls.add("init");
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        calls.add("start");
        started = true;
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        calls.add("logEvent");
        events.add(new Object[]{name, values});
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        calls.add("subscribeForDeepLink");
        deepLinkListener = listener;
    }
}
