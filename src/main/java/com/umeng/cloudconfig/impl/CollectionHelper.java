/*
 * Java-side helpers over Kotlin's collection functions. listOf wraps the array without copying, so
 * writes through set reach the array and the size is fixed. intersect and toList return lists
 * detached from their input.
 */
package com.umeng.cloudconfig.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionHelper {

    private CollectionHelper() {
    }

    /**
     * The distinct elements of first that second holds too, in first's order.
     */
    public static <T> List<T> intersect(Collection<? extends T> first, Iterable<? extends T> second) {
        return new ArrayList<>(CollectionsKt.intersect(first, second));
    }

    public static <T> List<T> listOf(T[] elements) {
        return Arrays.asList(elements);
    }

    public static <T> List<T> toList(Iterable<? extends T> elements) {
        return CollectionsKt.toList(elements);
    }
}
