// Stand-in for React Native's com.facebook.react.bridge.WritableMap: a map native code sends to JS.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putInt(String key, int value);

    void putString(String key, String value);
}
