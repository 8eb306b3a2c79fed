package com.welverex.sns.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory values shared between screens for the life of the process.
 */
public class CacheUtils {
    private static CacheUtils instance;
    private final Map<String, Object> cache = new HashMap<>();

    public static synchronized CacheUtils getInstance() {
        if (instance == null) {
            instance = new CacheUtils();
        }
        return instance;
    }

    public synchronized void put(String key, Object value) {
        cache.put(key, value);
    }
}
