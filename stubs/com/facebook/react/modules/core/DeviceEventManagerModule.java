// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule: only its
// RCTDeviceEventEmitter, the JS module that native code sends events through.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
