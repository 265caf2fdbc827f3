package com.cyrano.permission;

import java.util.List;

/**
 * The listeners PermissionFragment reports to: all granted, or the list of denied permissions.
 */
public interface PermissionCallbacks {

    interface OnGrantedListener {
        void onGranted();
    }

    interface OnDeniedListener {
        void onDenied(List<String> deniedPermissions);
    }
}
