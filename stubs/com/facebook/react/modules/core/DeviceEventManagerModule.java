// Stand-in for React Native's DeviceEventManagerModule: only its JS-side emitter interface. The stand-in
// ReactContext hands out an emitter that records each event instead of sending it to JS.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
