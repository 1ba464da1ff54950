/*
 * emptyMap returns the shared immutable empty map of java.util.Collections, typed for the caller.
 */
package com.umeng.cloudconfig.impl;

import java.util.Collections;
import java.util.Map;

public final class MapUtil {

    private MapUtil() {
    }

    public static <K, V> Map<K, V> emptyMap() {
        return Collections.emptyMap();
    }
}
