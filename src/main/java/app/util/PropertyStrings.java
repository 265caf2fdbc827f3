/*
 * Holds key-value strings loaded from a raw properties resource in one shared instance. getString
 * returns only empty strings until loadProperties has run. Loading again adds to the same
 * Properties and replaces any keys that repeat.
 */
package app.util;

import android.content.Context;

import chat.client.app.RawResources;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * <pre>
 * 读取properties配置文件工具
 *
 * </pre>
 *
 */
public class PropertyStrings {

	private static PropertyStrings instance = new PropertyStrings();
	private Properties properties;

	private PropertyStrings() {
		properties = new Properties();
	}

	public static PropertyStrings getInstance() {
		return instance;
	}

	public String getString(String key) {
		String value = properties.getProperty(key);
		// A missing key yields an empty string rather than null.
		if (value == null)
			value = "";
		return value;
	}

	/**
	 * 加载properties
	 * 
	 * @param context
	 */
	public void loadProperties(Context context) {
		try {
			InputStream inputStream = null;
			Locale locale = context.getResources().getConfiguration().locale;
			if (locale.equals(Locale.US)) {
				inputStream = context.getResources().openRawResource(RawResources.STRINGS);
			} else {
				inputStream = context.getResources().openRawResource(RawResources.STRINGS);
			}
			// Properties.load reads the stream as ISO 8859-1, so other characters in the resource
			// need unicode escapes.
			properties.load(inputStream);
			inputStream.close();
		} catch (Exception e) {
		}

	}
}
