// Stand-in for React Native's WritableArray: an array handed from Java to JS.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface WritableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushString(String value);

    void pushMap(WritableMap value);

    void pushArray(WritableArray value);

    ArrayList<Object> toArrayList();
}
