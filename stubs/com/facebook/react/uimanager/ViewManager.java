// Stand-in for React Native's com.facebook.react.uimanager.ViewManager. No package of this app
// contributes one; it only types the empty lists.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
