/*
 * Registers one native module with React Native for the given app context.
 */
package app.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralrano.rn.customer.rn.CustomerModule;

import java.util.Collections;
import java.util.List;

/** The customer page's package: CustomerModule. */
public class CustomReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The list is immutable and holds whatever CustomerModule.getInstance returns for this
        // context.
        return Collections.singletonList(CustomerModule.getInstance(reactContext));
    }
}
