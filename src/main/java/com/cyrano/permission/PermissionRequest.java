package com.cyrano.permission;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * The public entry to PermissionFragment, whose setters are package-private.
 */
public class PermissionRequest {

    /**
     * Reports granted at once when the activity already holds every permission. Otherwise a
     * PermissionFragment asks the system, showing the names and rationales meanwhile (both null,
     * or of equal length), and reports to one of the listeners.
     */
    public static void request(FragmentActivity activity, String[] permissions, String[] names, String[] rationales,
                               PermissionCallbacks.OnGrantedListener onGranted,
                               PermissionCallbacks.OnDeniedListener onDenied) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.setPermissions(permissions, names, rationales);
        if (fragment.hasAllPermissions(activity)) {
            onGranted.onGranted();
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragment.grantedListener = onGranted;
        fragment.deniedListener = onDenied;
        fragment.fragmentManager = fragmentManager;
        fragmentManager.beginTransaction().add(fragment, "PermissionFragment").commit();
    }
}
