package com.cyrano;

import android.app.Application;

import com.cyrano.modules.alipay.AlipayPackage;
import com.cyrano.modules.bleprinter.BlePrinterPackage;
import com.cyrano.modules.rngrp.RNGRPPackage;
import com.cyrano.modules.screen.SplashScreenPackage;
import com.cyrano.modules.shortcut.ShortcutPackage;
import com.cyrano.modules.speech.SpeechPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the one background executor of the native modules and names the React
 * packages the host registers.
 */
public class MainApplication extends Application implements ReactApplication {

    private static MainApplication instance;

    /**
     * One thread, so jobs run in the order they were handed in.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(
                new SplashScreenPackage(),
                new ShortcutPackage(),
                new RNGRPPackage(),
                new BlePrinterPackage(),
                new SpeechPackage(),
                new AlipayPackage()
        );
    }
}
