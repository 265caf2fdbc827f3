// Stand-in for React Native's com.facebook.react.ReactActivity, the base of the app's activity.
// It is a FragmentActivity, so fragments (PermissionFragment) can be added; it loads no JS.
package com.facebook.react;

import androidx.fragment.app.FragmentActivity;

public class ReactActivity extends FragmentActivity {
}
