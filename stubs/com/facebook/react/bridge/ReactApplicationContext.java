// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext: the context the
// host gives every module. Its one JS module is the device event emitter; as there is one JS side
// per process, what it is given is recorded for the whole process, as text the JS side would
// receive: the event name, a space, and the payload as JSON.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {

    private static final List<String> JS_EVENTS = new ArrayList<>();

    private static final DeviceEventManagerModule.RCTDeviceEventEmitter EMITTER =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    synchronized (JS_EVENTS) {
                        JS_EVENTS.add(eventName + " " + data);
                    }
                }
            };

    private volatile Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** The host calls this when its activity resumes; modules then see it as the current activity. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(EMITTER);
    }

    /** The events the JS side received since the last call, oldest first. */
    public static List<String> takeJsEvents() {
        synchronized (JS_EVENTS) {
            List<String> events = new ArrayList<>(JS_EVENTS);
            JS_EVENTS.clear();
            return events;
        }
    }
}
