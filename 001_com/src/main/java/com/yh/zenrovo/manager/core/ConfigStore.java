/*
 * Process-wide static map of configuration values changed at run time. ConcurrentHashMap lets any
 * thread call get and set. A missing key returns null, and a null key or value throws
 * NullPointerException.
 */
package com.yh.zenrovo.manager.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 运行期修改的配置项
 */
public class ConfigStore {
    private static final Map<String, String> values = new ConcurrentHashMap<>();

    public static void set(String key, String value) {
        values.put(key, value);
    }

    public static String get(String key) {
        return values.get(key);
    }
}
