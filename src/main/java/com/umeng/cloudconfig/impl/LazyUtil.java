/*
 * Wraps a Func0 in a Kotlin Lazy and exposes it as a LazyValue.
 */
package com.umeng.cloudconfig.impl;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class LazyUtil {

    private LazyUtil() {
    }

    /**
     * Synchronized lazy value of the initializer's result.
     */
    public static LazyValue lazy(final Func0<?> initializer) {
        // The one-argument lazy is synchronized, so a successful initializer runs once, even under
        // concurrent first reads.
        final Lazy<?> lazy = LazyKt.lazy(initializer::invoke);
        return lazy::getValue;
    }
}
