/*
 * Robolectric tests for the app shell: the launch-screen dialog, the launcher shortcuts published
 * by the Shortcut module, and a shortcut launch that reaches JavaScript only once the launch
 * screen is hidden. Each test builds a fresh Host, optionally with its launch Intent, and fetches
 * modules by their registered names. It then checks the results through Robolectric shadows, the
 * ShortcutManager or the events taken from ReactApplicationContext.
 */
package com.cyrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.cyrano.modules.screen.SplashScreenModule;
import com.cyrano.modules.shortcut.ShortcutModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Builds a bridge map from alternating String keys and values, keeping their order; an odd
     * count of arguments fails at pairs[i + 1].
     */
    private static ReadableMap map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return Arguments.makeNativeMap(map);
    }

    private static List<String> shortcutIds(Host host) {
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo info : host.app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            ids.add(info.getId());
        }
        return ids;
    }

    @Test
    public void launchScreenShowsOnStartUntilHideSplash() {
        Host host = new Host(null);
        // The launch screen is already up as soon as the Host exists, before any module call.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.<SplashScreenModule>module("SplashScreen").show();
        Host.idle();
        host.<SplashScreenModule>module("SplashScreen").hideSplash();
        Host.idle();
        // All shown dialogs are checked, not just the latest one, so a dialog opened by the extra
        // show() must be dismissed too.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a launch screen shown twice is gone after hide", dialog.isShowing());
        }
    }

    @Test
    public void creatPublishesChosenShortcutsAndClearRemovesThem() {
        Host host = new Host(null);
        ShortcutModule shortcut = host.module("Shortcut");
        shortcut.creat(map("visit", true, "scan", true));
        // Visit is passed before scan, yet scan comes first here, so the expected order does not
        // follow the argument order.
        assertEquals(List.of("shortcut_scan", "shortcut_visit"), shortcutIds(host));
        shortcut.clear();
        assertEquals(Collections.emptyList(), shortcutIds(host));
    }

    @Test
    public void creatSkipsAbsentAndFalseKeys() {
        Host host = new Host(null);
        host.<ShortcutModule>module("Shortcut").creat(map("order", false, "saleorder", true));
        assertEquals(List.of("shortcut_saleorder"), shortcutIds(host));
    }

    @Test
    public void shortcutIntentReachesJsOnceLaunchScreenIsHidden() {
        Host host = new Host(new Intent().putExtra("ShortcutItemKey", "shortcut_scan"));
        // Nothing reaches JavaScript while the launch screen is up, even though the Intent already
        // names a shortcut.
        assertEquals(Collections.emptyList(), ReactApplicationContext.takeJsEvents());
        host.<SplashScreenModule>module("SplashScreen").hideSplash();
        Host.idle();
        assertEquals(List.of("ShortcutItemKey {\"ShortcutItemKey\":\"shortcut_scan\"}"), ReactApplicationContext.takeJsEvents());
    }
}
