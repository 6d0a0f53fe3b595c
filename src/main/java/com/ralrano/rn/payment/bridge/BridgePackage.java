/*
 * Registers BridgeModule with each React context the payment host builds, and publishes it through
 * BridgeMgr.
 */
package com.ralrano.rn.payment.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/** The payment host's package: builds BridgeModule ("AviaPaymentBridge") and hands it to BridgeMgr. */
public class BridgePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        BridgeModule module = new BridgeModule(reactContext);
        // Set before returning and replaced on each call, so BridgeMgr holds only the newest
        // context's module.
        BridgeMgr.INSTANCE.setBridgeModule(module);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(module);
        return modules;
    }
}
