/*
 * Java-callable wrappers over Kotlin string functions, each case-sensitive because ignoreCase is
 * passed as false.
 */
package com.umeng.cloudconfig.impl;

import kotlin.text.StringsKt;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean contains(CharSequence text, CharSequence other) {
        return StringsKt.contains(text, other, false);
    }

    public static boolean isBlank(CharSequence text) {
        // Null counts as blank, so callers need no null check first.
        return text == null || StringsKt.isBlank(text);
    }

    public static String replace(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
