/*
 * Lets JS ask for Android runtime permissions. request converts the JS arrays to String arrays,
 * then on the UI thread hands them to PermissionRequest, whose granted and denied listeners answer
 * through the single callback. The callback's first argument is the outcome. When permissions are
 * denied, the second argument is the array of denied permissions; when there is no
 * FragmentActivity, it is an explanatory message.
 */
package com.cyrano.modules.rngrp;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.cyrano.permission.PermissionCallbacks;
import com.cyrano.permission.PermissionRequest;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;

import java.util.List;

/**
 * Runtime permissions for JS: request reports true when all are granted, or false and the array
 * of the denied permissions.
 */
public class RNGRPModule extends ReactContextBaseJavaModule {

    public RNGRPModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNGRP";
    }

    /**
     * names and rationales may be null; given, they must match in length, and each row is shown
     * while the system asks.
     */
    @ReactMethod
    public void request(ReadableArray permissions, ReadableArray names, ReadableArray rationales, final Callback callback) {
        final Activity activity = getCurrentActivity();
        // The permission flow adds a fragment, so it needs a FragmentActivity; a null current
        // activity also fails this check and is reported at once.
        if (!(activity instanceof FragmentActivity)) {
            callback.invoke(false, "no current activity");
            return;
        }
        final String[] permissionArray = toArray(permissions);
        final String[] nameArray = toArray(names);
        final String[] rationaleArray = toArray(rationales);
        // Fragment transactions must run on the main thread, while React methods are called off
        // it, hence the switch to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionRequest.request((FragmentActivity) activity, permissionArray, nameArray, rationaleArray,
                        new PermissionCallbacks.OnGrantedListener() {
                            @Override
                            public void onGranted() {
                                callback.invoke(true);
                            }
                        },
                        new PermissionCallbacks.OnDeniedListener() {
                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                // The denied permissions are copied into a WritableArray because
                                // the bridge cannot pass a Java List.
                                WritableArray denied = Arguments.createArray();
                                for (String permission : deniedPermissions) {
                                    denied.pushString(permission);
                                }
                                callback.invoke(false, denied);
                            }
                        });
            }
        });
    }

    private static String[] toArray(ReadableArray array) {
        // A null array stays null, so absent names or rationales reach PermissionRequest as null
        // rather than as empty arrays.
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.getString(i);
        }
        return strings;
    }
}
