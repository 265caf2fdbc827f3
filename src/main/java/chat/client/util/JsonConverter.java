/*
 * Copies org.json objects and arrays, at any depth, into HashMap and ArrayList. toMap and toList
 * walk the entries and hand each value to convert, which calls back into them for nested
 * containers.
 */
package chat.client.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns org.json trees into mutable maps and lists, nested values included; JSON null becomes
 * null.
 */
public class JsonConverter {

	public static Map toMap(JSONObject object) {
		Map map = new HashMap();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, convert(object.opt(key)));
		}
		return map;
	}

	public static List toList(JSONArray array) {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			list.add(convert(array.opt(i)));
		}
		return list;
	}

	private static Object convert(Object value) {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		}
		// JSONObject.NULL.equals also holds for a Java null, so both kinds of null come out as
		// null. Strings, numbers and booleans pass through as they are.
		return JSONObject.NULL.equals(value) ? null : value;
	}
}
