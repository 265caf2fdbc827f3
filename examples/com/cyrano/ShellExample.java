/*
 * Two Robolectric tests, shell and modules, start the app through Host and call its native modules
 * the way the JavaScript side would, printing what comes back. Each test reads a JSON input under
 * examples, starts the host, and after each call runs queued work with idle() or settle() before
 * reading results. Results arrive three ways: module callbacks print their arguments, queued JS
 * events are taken from ReactApplicationContext, and system state is read through Robolectric
 * shadows such as ShortcutManager, window views, dialogs and the Bluetooth device. startHost fills
 * host, app, activity and controller, and it must run before module, settle or
 * answerPermissionDialog are used.
 */
package com.cyrano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrano.modules.alipay.AlipayModule;
import com.cyrano.modules.bleprinter.BlePrinterModule;
import com.cyrano.modules.rngrp.RNGRPModule;
import com.cyrano.modules.screen.SplashScreenModule;
import com.cyrano.modules.shortcut.ShortcutModule;
import com.cyrano.modules.speech.SpeechModule;
import com.cyrano.pay.PaySigner;
import com.cyrano.pay.ScaleUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import printer.sdk.bluetooth.port.PrinterPort;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the React Native host: starts MainActivity, creates the modules from MainApplication's
 * packages, and calls them as the JS side would, printing what JS gets back.
 * Run: mvn -B -q test -Dtest='ShellExample#shell' (or '#modules'); see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellExample {

    private Host host;
    private MainApplication app;
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    static JSONObject input(String file) throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get("examples", file)), StandardCharsets.UTF_8));
    }

    static void idle() {
        // Runs the tasks due on the main looper, so posted UI work is done before its state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void printJsEvents() {
        for (String event : ReactApplicationContext.takeJsEvents()) {
            System.out.println("  JS event: " + event);
        }
    }

    /** Starts the app as the launcher does and registers its modules as the host does. */
    void startHost() {
        host = new Host(null);
        app = host.app;
        activity = host.activity;
        controller = host.controller;
        // The module names go into a TreeSet, so they print in sorted order.
        System.out.println("host: modules " + new java.util.TreeSet<>(host.modules.keySet()));
    }

    <T> T module(String name) {
        return host.module(name);
    }

    static String launchScreen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Prints false when no dialog has been shown yet, as well as when the latest one is
        // hidden.
        return "launch screen showing: " + (dialog != null && dialog.isShowing());
    }

    @Test
    public void shell() throws Exception {
        JSONObject in = input("shell-input.json");
        System.out.println("== shell (input examples/shell-input.json)");
        startHost();
        idle();
        System.out.println("MainActivity started, " + launchScreen());

        SplashScreenModule splash = module("SplashScreen");
        // Each splash call is followed by idle(), so the printed dialog state reflects that call.
        splash.hideSplash();
        idle();
        System.out.println("SplashScreen.hideSplash() -> " + launchScreen());
        splash.show();
        idle();
        System.out.println("SplashScreen.show() -> " + launchScreen());
        splash.hide();
        idle();
        System.out.println("SplashScreen.hide() -> " + launchScreen());

        ShortcutModule shortcut = module("Shortcut");
        ShortcutManager shortcutManager = app.getSystemService(ShortcutManager.class);
        // Shortcut.creat gets the input's shortcuts as a native map. What it published is then
        // read back from ShortcutManager's dynamic shortcuts.
        shortcut.creat(Arguments.makeNativeMap(in.getJSONObject("shortcuts")));
        List<String> published = new ArrayList<>();
        ShortcutInfo tapped = null;
        for (ShortcutInfo info : shortcutManager.getDynamicShortcuts()) {
            published.add(info.getId() + " \"" + info.getShortLabel() + "\"");
            // shortcutToTap must match a published id. Otherwise tapped stays null, and getIntent
            // below throws a NullPointerException.
            if (info.getId().equals(in.getString("shortcutToTap"))) {
                tapped = info;
            }
        }
        System.out.println("Shortcut.creat(" + in.getJSONObject("shortcuts") + ") -> " + published);

        // The launcher fires the tapped shortcut's own intent at the running MainActivity.
        controller.newIntent(tapped.getIntent());
        idle();
        System.out.println("shortcut " + tapped.getId() + " tapped:");
        printJsEvents();

        shortcut.clear();
        System.out.println("Shortcut.clear() -> " + shortcutManager.getDynamicShortcuts().size() + " shortcuts");

        RNGRPModule rngrp = module("RNGRP");
        JSONArray requests = in.getJSONArray("permissionRequests");
        // For each request, the arguments are printed, request is called with a printing callback,
        // and the looper is idled. The shown rationale rows are printed, and then the system
        // dialog is answered.
        for (int i = 0; i < requests.size(); i++) {
            JSONObject request = requests.getJSONObject(i);
            System.out.println("RNGRP.request(" + request.getJSONArray("permissions") + ", " + request.getJSONArray("names")
                    + ", " + request.getJSONArray("rationales") + ")");
            rngrp.request(Arguments.makeNativeArray(request.getJSONArray("permissions")),
                    Arguments.makeNativeArray(request.getJSONArray("names")),
                    Arguments.makeNativeArray(request.getJSONArray("rationales")),
                    args -> System.out.println("  JS callback: " + java.util.Arrays.toString(args)));
            idle();
            // Every view the shadow window manager holds is searched. Only views containing
            // rational_root are read, and each child row gives one permission name and its
            // rationale.
            for (View view : ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews()) {
                if (view.findViewById(com.example.kmpf.R.id.rational_root) != null) {
                    ViewGroup rows = view.findViewById(com.example.kmpf.R.id.rational_root);
                    for (int r = 0; r < rows.getChildCount(); r++) {
                        System.out.println("  rationale shown: "
                                + ((TextView) rows.getChildAt(r).findViewById(com.example.kmpf.R.id.permission_name)).getText() + " - "
                                + ((TextView) rows.getChildAt(r).findViewById(com.example.kmpf.R.id.permission_rational)).getText());
                    }
                }
            }
            // The answer comes after the rationale is printed, because the permission dialog was
            // started for result and is still waiting.
            answerPermissionDialog(request.getJSONObject("answers"));
            idle();
        }
    }

    @Test
    public void modules() throws Exception {
        JSONObject in = input("modules-input.json");
        System.out.println("== modules (input examples/modules-input.json)");
        startHost();
        idle();

        // The phone's Bluetooth: the printer of the input, paired or not.
        JSONObject printer = in.getJSONObject("printer");
        BluetoothDevice device = app.getSystemService(BluetoothManager.class).getAdapter()
                .getRemoteDevice(printer.getString("address"));
        shadowOf(device).setName(printer.getString("name"));
        // The bond state follows the input's paired flag, so connect meets either a bonded or an
        // unbonded device at the same address.
        shadowOf(device).setBondState(printer.getBooleanValue("paired") ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);

        BlePrinterModule ble = module("BlePrinter");
        ble.connect(printer.getString("address"));
        settle();
        System.out.println("BlePrinter.connect(\"" + printer.getString("address") + "\"):");
        printJsEvents();
        // isConnected answers through a callback, and its first argument is printed.
        ble.isConnected(args -> System.out.println("BlePrinter.isConnected() -> " + args[0]));

        for (Object spec : in.getJSONArray("paperSpecs")) {
            // getJSONObject returns the same order object each pass, and put overwrites its spec,
            // so every print uses one order with a different paper spec.
            JSONObject order = in.getJSONObject("order");
            order.put("spec", spec);
            ble.printOrder(Arguments.makeNativeMap(order));
            settle();
            System.out.println("BlePrinter.printOrder(spec " + spec + ") -> the printer received:");
            // readBack gives what the printer port received for the order just printed.
            System.out.println(PrinterPort.readBack());
        }
        ble.printTestReceipt(Arguments.makeNativeMap(in.getJSONObject("testReceipt")));
        settle();
        System.out.println("BlePrinter.printTestReceipt(" + in.getJSONObject("testReceipt") + ") -> the printer received:");
        System.out.println(PrinterPort.readBack());
        ble.disconnect();
        settle();
        System.out.println("BlePrinter.disconnect():");
        printJsEvents();

        SpeechModule speech = module("SpeechModule");
        speech.autoInit();
        JSONObject said = in.getJSONObject("speech");
        j.j.a.j_2.hear(said.getJSONArray("chunks").toJavaList(String.class));
        // Each startSpeech call is preceded by a hear call with that run's chunks from the input.
        // The fail call with the input's error code comes before the last start.
        System.out.println("SpeechModule.startSpeech(false) on " + said.getJSONArray("chunks").size() + " chunks:");
        speech.startSpeech(false, args -> System.out.println("  JS callback: " + java.util.Arrays.toString(args)));
        j.j.a.j_2.hear(said.getJSONArray("dialogChunks").toJavaList(String.class));
        System.out.println("SpeechModule.startSpeech(true) on " + said.getJSONArray("dialogChunks").size() + " chunks:");
        speech.startSpeech(true, args -> System.out.println("  JS callback: " + java.util.Arrays.toString(args)));
        speech.stopSpeech();
        System.out.println("SpeechModule.stopSpeech() done");
        j.j.a.j_2.fail(said.getIntValue("dialogErrorCode"));
        System.out.println("SpeechModule.startSpeech(true) ending in error " + said.getIntValue("dialogErrorCode") + ":");
        speech.startSpeech(true, args -> System.out.println("  JS callback: " + java.util.Arrays.toString(args)));

        AlipayModule alipay = module("Alipay");
        alipay.pay(in.getString("alipayOrder"), args -> System.out.println("Alipay.pay(order) -> JS callback: " + args[0]));
        // settle lets the pay flow run so its callback can print.
        settle();

        JSONObject wechat = in.getJSONObject("wechatPay");
        // The PayReq fields are copied from the input's wechatPay object and signed with its key.
        PayReq req = new PayReq();
        req.appId = wechat.getString("appId");
        req.partnerId = wechat.getString("partnerId");
        req.prepayId = wechat.getString("prepayId");
        req.nonceStr = wechat.getString("nonceStr");
        req.timeStamp = wechat.getString("timeStamp");
        req.packageValue = wechat.getString("packageValue");
        System.out.println("PaySigner.buildPaySign -> " + PaySigner.buildPaySign(req, wechat.getString("key")));

        for (Object size : in.getJSONArray("screens")) {
            // Each screens entry is a two-number array whose values are passed as scaleFactor's
            // two arguments.
            JSONArray screen = (JSONArray) size;
            System.out.println("ScaleUtil.scaleFactor(" + screen.getIntValue(0) + ", " + screen.getIntValue(1) + ") -> "
                    + ScaleUtil.scaleFactor(screen.getIntValue(0), screen.getIntValue(1)));
        }
    }

    void settle() throws Exception {
        host.settle();
    }

    /**
     * Answers the system's permission dialog as the user would: the grants go to the system, and
     * the dialog's activity result goes back to MainActivity.
     */
    void answerPermissionDialog(JSONObject answers) {
        // Takes the permission activity that RNGRP's request started for result. If nothing was
        // started for result, getNextStartedActivityForResult gives null and this line throws.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permissions = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            // getBooleanValue gives false for a permission missing from answers, so any permission
            // left out of the input is denied.
            boolean grant = answers.getBooleanValue(permissions[i]);
            if (grant) {
                shadowOf(app).grantPermissions(permissions[i]);
            } else {
                shadowOf(app).denyPermissions(permissions[i]);
            }
            // results keeps the order of permissions, which is how the two arrays are read
            // together.
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            System.out.println("  system dialog: " + permissions[i] + (grant ? " allowed" : " denied"));
        }
        // The result goes back to MainActivity with RESULT_OK, carrying both the names and the
        // per-permission results, as the system's permission dialog returns them.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }
}
