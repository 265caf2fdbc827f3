/*
 * Static helpers whose only shared state is the fixed tag: four log levels, a broadcast of a list
 * that stays inside this package, and lookups of the device id, brand, model, OS release, app
 * label and version name.
 */
package chat.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Log output under one tag, the SDK's broadcasts, and the device and app facts sent to the
 * server.
 */
public class Logger {
	private static final String TAG = "KSSDK";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void warn(String msg, Throwable t) {
		Log.w(TAG, msg, t);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * Sends the list to this app's receivers under the extra "data".
	 */
	public static void broadcast(Context context, String action, List list) {
		Intent intent = new Intent(action);
		// Naming this package as the target keeps the broadcast from reaching other apps'
		// receivers.
		intent.setPackage(context.getPackageName());
		// Copying into an ArrayList makes the extra Serializable, whatever List type the caller
		// passed.
		intent.putExtra("data", (Serializable) new ArrayList(list));
		context.sendBroadcast(intent);
	}

	public static String getDeviceInfo(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The id, brand and model are joined with no separator; a null id appears as the text
		// null.
		return androidId + getDeviceBrand() + getDeviceModel();
	}

	public static String getAppName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		return ValueConverter.toStr(context.getPackageManager().getApplicationLabel(info));
	}

	public static String getAppVersion(Context context) {
		try {
			// Any failure of the package lookup yields an empty string, and a null versionName
			// also becomes empty through toStr.
			return ValueConverter.toStr(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
