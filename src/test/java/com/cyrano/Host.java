/*
 * Sets up a React Native host for tests. The constructor launches MainActivity with the given
 * intent, creates each native module of MainApplication's packages against a
 * ReactApplicationContext resumed on that activity, and indexes the modules by name for module.
 * idle runs the main looper, and settle alternates between draining the app's executor and running
 * that looper. answerPermissions feeds a permission result back into the activity for the request
 * it last started.
 */
package com.cyrano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** Plays the React Native host in tests: starts MainActivity and creates the modules of MainApplication's packages. */
public class Host {
    public final MainApplication app = MainApplication.getInstance();
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /**
     * A later module with the same name replaces an earlier one.
     */
    final Map<String, NativeModule> modules = new HashMap<>();

    public Host(Intent launch) {
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        reactContext.onHostResume(activity);
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
        }
        idle();
        // Takes and drops the JS events queued during setup, so tests see only events caused by
        // their own actions.
        ReactApplicationContext.takeJsEvents();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's executor finish its jobs and the main thread handle what they posted. */
    public void settle() throws Exception {
        // Each round waits for an empty task on the executor and then runs the looper; three
        // rounds cover work that passes between the two up to three times.
        for (int i = 0; i < 3; i++) {
            app.getExecutor().submit(() -> { }).get();
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        return (T) modules.get(name);
    }

    /** Answers the system's permission dialog, one grant per asked permission, as a user would. */
    public void answerPermissions(boolean... grants) {
        // Call this only after a permission request; otherwise there is no started activity and
        // this line throws.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permissions = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // grants needs at least one entry per asked permission. Granted ones are also applied
            // to the app, so later permission checks agree with the result.
            if (grants[i]) {
                shadowOf(app).grantPermissions(permissions[i]);
            }
            results[i] = grants[i] ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }
}
