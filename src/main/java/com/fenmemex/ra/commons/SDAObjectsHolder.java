/*
 * Keeps one process-wide map from string keys to objects, created on first use through the nested
 * holder class and reached only via the static put and get.
 */
package com.fenmemex.ra.commons;

import java.util.HashMap;

/**
 *
 * Singleton store for some objects
 *
 */
public class SDAObjectsHolder {
    private HashMap<String, Object> objects = new HashMap<>();

    private static class SDAObjectsHolderHolder {
        public final static SDAObjectsHolder HOLDER_INSTANCE = new SDAObjectsHolder();
    }

    private static SDAObjectsHolder getInstance() {
        return SDAObjectsHolderHolder.HOLDER_INSTANCE;
    }

    public static void put(String key, Object val) {
        getInstance().objects.put(key, val);
    }

    /**
     * The cast is unchecked and tClass is never consulted, so a wrong type only fails where the
     * caller uses the value; an absent key gives null.
     */
    public static <T> T get(String key, Class<T> tClass) {
        return (T)getInstance().objects.get(key);
    }


}
