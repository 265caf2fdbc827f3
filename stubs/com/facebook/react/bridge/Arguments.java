// Stand-in for React Native's com.facebook.react.bridge.Arguments. React Native's own maps and
// arrays load native libraries that exist only on a device; these are plain Java ones, and print
// as the JSON that the JS side would receive.
package com.facebook.react.bridge;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Plain Java maps and arrays; makeNativeMap and makeNativeArray copy nested Map and List values
 * recursively through fromJava, and toString turns them back through toJava into JSON. Unlike
 * React Native's Arguments, which returns an empty map or array for null input, both throw a
 * NullPointerException here.
 */
public class Arguments {

    public static WritableMap createMap() {
        return new PlainMap();
    }

    public static WritableArray createArray() {
        return new PlainArray();
    }

    /** Nested maps and lists (e.g. parsed JSON) become maps and arrays, as JS objects reach native code. */
    public static WritableMap makeNativeMap(Map<String, Object> objects) {
        PlainMap map = new PlainMap();
        for (Map.Entry<String, Object> entry : objects.entrySet()) {
            map.values.put(entry.getKey(), fromJava(entry.getValue()));
        }
        return map;
    }

    public static WritableArray makeNativeArray(List<?> objects) {
        PlainArray array = new PlainArray();
        for (Object value : objects) {
            array.values.add(fromJava(value));
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    private static Object fromJava(Object value) {
        // Only Map and List are nested here; React Native's Arguments also turns Java arrays and
        // Bundles into arrays and maps, but in this stub those are stored unchanged.
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            return makeNativeArray((List<?>) value);
        }
        return value;
    }

    private static Object toJava(Object value) {
        if (value instanceof PlainMap) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((PlainMap) value).values.entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (value instanceof PlainArray) {
            List<Object> list = new ArrayList<>();
            for (Object item : ((PlainArray) value).values) {
                list.add(toJava(item));
            }
            return list;
        }
        return value;
    }

    private static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        return ReadableType.String;
    }

    private static final class PlainMap implements WritableMap {
        private final Map<String, Object> values = new LinkedHashMap<>();

        /** Like React Native, the non-null getters throw for a key that is not there. */
        private Object present(String name) {
            if (!values.containsKey(name)) {
                throw new NoSuchElementException("No such key: " + name);
            }
            return values.get(name);
        }

        @Override
        public boolean hasKey(String name) {
            return values.containsKey(name);
        }

        @Override
        public ReadableType getType(String name) {
            return typeOf(present(name));
        }

        @Override
        public boolean getBoolean(String name) {
            return (Boolean) present(name);
        }

        @Override
        public double getDouble(String name) {
            return ((Number) present(name)).doubleValue();
        }

        @Override
        public int getInt(String name) {
            return ((Number) present(name)).intValue();
        }

        @Override
        public String getString(String name) {
            return (String) values.get(name);
        }

        @Override
        public ReadableMap getMap(String name) {
            return (ReadableMap) values.get(name);
        }

        @Override
        public ReadableArray getArray(String name) {
            return (ReadableArray) values.get(name);
        }

        @Override
        public void putInt(String key, int value) {
            values.put(key, value);
        }

        @Override
        public void putString(String key, String value) {
            values.put(key, value);
        }

        @Override
        public String toString() {
            return JSON.toJSONString(toJava(this));
        }
    }

    private static final class PlainArray implements WritableArray {
        private final List<Object> values = new ArrayList<>();

        @Override
        public int size() {
            return values.size();
        }

        @Override
        public String getString(int index) {
            return (String) values.get(index);
        }

        @Override
        public ReadableMap getMap(int index) {
            return (ReadableMap) values.get(index);
        }

        @Override
        public void pushString(String value) {
            values.add(value);
        }

        @Override
        public String toString() {
            return JSON.toJSONString(toJava(this));
        }
    }
}
