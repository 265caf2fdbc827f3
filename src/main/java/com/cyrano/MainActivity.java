package com.cyrano;

import android.content.Intent;
import android.os.Bundle;

import com.cyrano.modules.screen.SplashScreenHelper;
import com.cyrano.modules.screen.SplashScreenModule;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * The launcher. It shows the launch screen on start until JS hides it. A shortcut's intent carries
 * its id in ShortcutItemKey; the id goes to JS as the "ShortcutItemKey" event once JS is up, that
 * is, once it has hidden the launch screen.
 */
public class MainActivity extends ReactActivity {

    private String pendingShortcut;
    private boolean launchScreenHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashScreenHelper.show(this);
        pendingShortcut = getIntent().getStringExtra("ShortcutItemKey");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pendingShortcut = intent.getStringExtra("ShortcutItemKey");
        if (launchScreenHidden) {
            sendShortcut();
        }
    }

    public void hideLaunchScreen() {
        SplashScreenHelper.hide(this);
        launchScreenHidden = true;
        sendShortcut();
    }

    private void sendShortcut() {
        if (pendingShortcut != null) {
            WritableMap params = Arguments.createMap();
            params.putString("ShortcutItemKey", pendingShortcut);
            pendingShortcut = null;
            SplashScreenModule.sendEvent("ShortcutItemKey", params);
        }
    }
}
