// Stand-in for React Native's ReactApplication (with its ReactNativeHost): the application hands
// the host the list of its React packages.
package com.facebook.react;

import java.util.List;

public interface ReactApplication {

    List<ReactPackage> getPackages();
}
