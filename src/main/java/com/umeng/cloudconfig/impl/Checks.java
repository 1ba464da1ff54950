/*
 * Static wrappers that forward to Kotlin's Intrinsics, so Java code throws the same null-check
 * exceptions and uses the same equality as Kotlin. checkExpression and checkExpressionNotNull do
 * the same thing, and areEqual treats two nulls as equal.
 */
package com.umeng.cloudconfig.impl;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null and equality checks of the Kotlin runtime, under the names the Java files call.
 */
public final class Checks {

    private Checks() {
    }

    public static void checkParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkExpression(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void throwNpe() {
        Intrinsics.throwNpe();
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
