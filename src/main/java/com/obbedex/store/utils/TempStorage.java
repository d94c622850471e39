/*
 * Holds objects in one process-wide static map by string key. put and remove return the previous
 * value, or null if there was none. The map is a plain HashMap shared by all callers.
 */
package com.obbedex.store.utils;

import java.util.HashMap;

public class TempStorage {
    private static HashMap<String, Object> storage = new HashMap<String, Object>();

    public static Object put(String key, Object obj) {
        return storage.put(key, obj);
    }

    public static Object remove(String key) {
        return storage.remove(key);
    }

    public static Object get(String key) {
        return storage.get(key);
    }
}
