/*
 * Bridges JS calls for a Bluetooth receipt printer to BlePrinterManager. connect turns an address
 * into a device through the system adapter, while disconnect, the connection check and both print
 * calls go straight to the manager. sendEvent is the static path by which results travel back to
 * JS as device events.
 */
package com.cyrano.modules.bleprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * The Bluetooth receipt printer for JS. Connection results arrive as "ble_connect" events with
 * code 101 (connected), 102 (failed) or 103 (disconnected).
 */
public class BlePrinterModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;
    private final BlePrinterManager manager;

    public BlePrinterModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // The manager is fetched once here, and every method below works through it.
        this.manager = BlePrinterManager.getInstance(reactContext);
    }

    @Override
    public String getName() {
        return "BlePrinter";
    }

    /**
     * The event is emitted through the JS device event emitter under the given name. Because the
     * method is static, any code that holds the context can emit without a module instance.
     */
    public static void sendEvent(ReactApplicationContext reactContext, String eventName, WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * address is the printer's Bluetooth address, e.g. "00:11:22:33:44:55".
     */
    @ReactMethod
    public void connect(String address) {
        BluetoothAdapter adapter = reactContext.getSystemService(BluetoothManager.class).getAdapter();
        // getRemoteDevice only builds a device object for the address, and the manager does the
        // connecting. An address that is not in the colon-separated form makes getRemoteDevice
        // throw.
        manager.connect(adapter.getRemoteDevice(address));
    }

    @ReactMethod
    public void disconnect() {
        manager.disconnect();
    }

    @ReactMethod
    public void isConnected(Callback callback) {
        callback.invoke(manager.isConnected());
    }

    @ReactMethod
    public void printOrder(ReadableMap printData) {
        manager.printOrder(printData);
    }

    @ReactMethod
    public void printTestReceipt(ReadableMap printData) {
        manager.printTestReceipt(printData);
    }
}
