// Stand-in for React Native's com.facebook.react.bridge.ReadableMap: a JS object handed to native code.
package com.facebook.react.bridge;

public interface ReadableMap {

    boolean hasKey(String name);

    ReadableType getType(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);
}
