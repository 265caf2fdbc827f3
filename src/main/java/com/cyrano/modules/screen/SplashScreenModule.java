/*
 * Exposes splash control to JavaScript under the name "SplashScreen". show and hide pass the
 * current activity to SplashScreenHelper. hideSplash instead calls MainActivity.hideLaunchScreen
 * on the UI thread. The static sendEvent emits device events through the context kept by the most
 * recently constructed module.
 */
package com.cyrano.modules.screen;

import android.app.Activity;

import com.cyrano.MainActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * 启动页模块
 */
public class SplashScreenModule extends ReactContextBaseJavaModule {

    /**
     * Static so sendEvent works without an instance; it holds the latest constructor's context,
     * and sendEvent before any module exists throws NullPointerException.
     */
    private static ReactApplicationContext reactContext;

    public SplashScreenModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "SplashScreen";
    }

    /**
    * 发送事件
    *
    * @param eventName 事件名称
    * @param params 参数
    */
    public static void sendEvent(String eventName, WritableMap params) {
        // Emitted through RCTDeviceEventEmitter, so JavaScript receives it by eventName from
        // DeviceEventEmitter listeners.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * 隐藏启动页（JS调用）
     */
    @ReactMethod
    public void hide() {
        // With no current activity the call is silently ignored.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            SplashScreenHelper.hide(currentActivity);
        }
    }

    @ReactMethod
    public void hideSplash() {
        // The current activity must be a MainActivity; otherwise the cast inside the runnable
        // throws ClassCastException on the UI thread.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) activity).hideLaunchScreen();
                }
            });
        }
    }

    /**
     * 显示启动页（JS调用）
     */
    @ReactMethod
    public void show() {
        // Always shows the non-fullscreen variant.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            SplashScreenHelper.show(currentActivity);
        }
    }
}
