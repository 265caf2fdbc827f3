package com.cyrano.modules.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.cyrano.MainApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

/**
 * Alipay for JS: pay hands the signed order string to Alipay's pay task and reports its result
 * (resultStatus, result, memo) to the callback.
 */
public class AlipayModule extends ReactContextBaseJavaModule {

    public AlipayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Alipay";
    }

    @ReactMethod
    public void pay(final String orderInfo, final Callback callback) {
        final Activity activity = getCurrentActivity();
        // The pay task waits for the payer, so it runs on the executor, not the UI thread.
        MainApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                WritableMap map = Arguments.createMap();
                for (Map.Entry<String, String> entry : result.entrySet()) {
                    map.putString(entry.getKey(), entry.getValue());
                }
                callback.invoke(map);
            }
        });
    }
}
