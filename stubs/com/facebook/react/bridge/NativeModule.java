// Stand-in for React Native's com.facebook.react.bridge.NativeModule.
package com.facebook.react.bridge;

public interface NativeModule {

    /** The name JS uses for the module. */
    String getName();
}
