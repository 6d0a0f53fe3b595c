// Stand-in for React Native's ReactContext. No JS runs: the device event emitter records each event it is
// given (and prints it), the native modules are those the host built from its packages, and the current
// activity is the one the host was last resumed with.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactContext extends ContextWrapper {

    /** One event sent to JS through RCTDeviceEventEmitter. */
    public static final class Event {
        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (name, data) -> {
        events.add(new Event(name, data));
        System.out.println("RN event: " + name + " " + data);
    };
    private List<NativeModule> nativeModules = Collections.emptyList();
    private WeakReference<Activity> currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        if (!jsInterface.isInstance(emitter)) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        return jsInterface.cast(emitter);
    }

    public void setNativeModules(List<NativeModule> modules) {
        nativeModules = new ArrayList<>(modules);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : nativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    public List<NativeModule> getNativeModules() {
        return new ArrayList<>(nativeModules);
    }

    /** The events emitted to JS so far, in order. */
    public List<Event> getEmittedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
