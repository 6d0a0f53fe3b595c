// Stand-in for React Native's JavaOnlyArray: a WritableArray held in Java.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    static Object plain(Object value) {
        if (value instanceof WritableMap) {
            return ((WritableMap) value).toHashMap();
        }
        if (value instanceof WritableArray) {
            return ((WritableArray) value).toArrayList();
        }
        return value;
    }

    @Override
    public void pushNull() {
        values.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushInt(int value) {
        // Stores the int as an Integer, unlike React Native's JavaOnlyArray, which stores ints as
        // Double, so toString and type checks differ.
        values.add(value);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushMap(WritableMap value) {
        values.add(value);
    }

    @Override
    public void pushArray(WritableArray value) {
        values.add(value);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> out = new ArrayList<>();
        for (Object value : values) {
            out.add(plain(value));
        }
        return out;
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }
}
