// Stand-in for React Native's com.facebook.react.bridge.WritableArray: an array native code sends to JS.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushString(String value);
}
