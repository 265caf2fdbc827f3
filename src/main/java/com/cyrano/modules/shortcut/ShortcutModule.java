/*
 * Exposes "Shortcut" to JavaScript for replacing or clearing the app's dynamic launcher shortcuts.
 * creat reads boolean flags from a JavaScript map. For each true flag it builds a shortcut with a
 * fixed id, label and icon, and an intent that opens MainActivity carrying that id.
 * setDynamicShortcuts then replaces the whole set at once. Below API 25 the constructor and both
 * JavaScript methods skip the ShortcutManager work.
 */
package com.cyrano.modules.shortcut;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.cyrano.MainActivity;
import com.example.kmpf.R;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Shortcut
 */
public class ShortcutModule extends ReactContextBaseJavaModule {

    /**
     * Static but assigned through this in the constructor, so every instance shares the most
     * recently supplied context.
     */
    private static ReactApplicationContext reactContext;
    /**
     * Fetched only on API 25 (N_MR1) and above, where ShortcutManager exists; below that it stays
     * null, so each use repeats the same version check.
     */
    private ShortcutManager shortcutManager;

    public ShortcutModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            shortcutManager = reactContext.getSystemService(ShortcutManager.class);
        }
    }

    @Override
    public String getName() {
        return "Shortcut";
    }

    @ReactMethod
    public void clear() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Removes every dynamic shortcut; pinned and manifest-declared shortcuts are not
            // affected.
            shortcutManager.removeAllDynamicShortcuts();
        }
    }

    @ReactMethod
    public void creat(ReadableMap map) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // List order follows the fixed check order scan, order, delivery, signin, visit,
            // saleorder, regardless of key order in the map.
            List<ShortcutInfo> infoList = new ArrayList<>();
            // A null map, a missing key or a false value leaves that shortcut out; e.g. {scan:
            // true, order: false, visit: true} yields shortcut_scan then shortcut_visit.
            if (map != null && map.hasKey("scan") && map.getBoolean("scan")) {
                infoList.add(new ShortcutInfo.Builder(reactContext, "shortcut_scan")
                        .setShortLabel(reactContext.getString(R.string.shortcut_scan))
                        .setIcon(Icon.createWithResource(reactContext, R.drawable.scan))
                        .setIntent(getShortcutInfoIntent("shortcut_scan"))
                        .build()
                );
            }
            if (map != null && map.hasKey("order") && map.getBoolean("order")) {
                infoList.add(new ShortcutInfo.Builder(reactContext, "shortcut_order")
                        .setShortLabel(reactContext.getString(R.string.shortcut_order))
                        .setIcon(Icon.createWithResource(reactContext, R.drawable.order))
                        .setIntent(getShortcutInfoIntent("shortcut_order"))
                        .build()
                );
            }
            if (map != null && map.hasKey("delivery") && map.getBoolean("delivery")) {
                infoList.add(new ShortcutInfo.Builder(reactContext, "shortcut_delivery")
                        .setShortLabel(reactContext.getString(R.string.shortcut_delivery))
                        .setIcon(Icon.createWithResource(reactContext, R.drawable.delivery))
                        .setIntent(getShortcutInfoIntent("shortcut_delivery"))
                        .build()
                );
            }
            if (map != null && map.hasKey("signin") && map.getBoolean("signin")) {
                infoList.add(new ShortcutInfo.Builder(reactContext, "shortcut_signin")
                        .setShortLabel(reactContext.getString(R.string.shortcut_signin))
                        .setIcon(Icon.createWithResource(reactContext, R.drawable.signin))
                        .setIntent(getShortcutInfoIntent("shortcut_signin"))
                        .build()
                );
            }
            if (map != null && map.hasKey("visit") && map.getBoolean("visit")) {
                infoList.add(new ShortcutInfo.Builder(reactContext, "shortcut_visit")
                        .setShortLabel(reactContext.getString(R.string.shortcut_visit))
                        .setIcon(Icon.createWithResource(reactContext, R.drawable.visit))
                        .setIntent(getShortcutInfoIntent("shortcut_visit"))
                        .build()
                );
            }
            if (map != null && map.hasKey("saleorder") && map.getBoolean("saleorder")) {
                infoList.add(new ShortcutInfo.Builder(reactContext, "shortcut_saleorder")
                        .setShortLabel(reactContext.getString(R.string.shortcut_saleorder))
                        .setIcon(Icon.createWithResource(reactContext, R.drawable.saleorder))
                        .setIntent(getShortcutInfoIntent("shortcut_saleorder"))
                        .build()
                );
            }
            // Replaces all existing dynamic shortcuts; an empty list, from a null map or all flags
            // false, removes them all, just as clear does.
            shortcutManager.setDynamicShortcuts(infoList);
        }
    }

    /**
     * ShortcutInfo requires its intent to have an action, hence ACTION_MAIN; the explicit
     * MainActivity target carries the shortcut id, e.g. "shortcut_scan", in the ShortcutItemKey
     * extra.
     */
    public Intent getShortcutInfoIntent(String key){
        Intent intent = new Intent(Intent.ACTION_MAIN, null, reactContext, MainActivity.class);
        intent.putExtra("ShortcutItemKey", key);
        return intent;
    }
}
