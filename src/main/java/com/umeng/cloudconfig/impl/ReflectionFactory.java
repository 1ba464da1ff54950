/*
 * Static helpers that let Java code get Kotlin reflection objects from
 * kotlin.jvm.internal.Reflection: a class's KClass and a property reference's KProperty1.
 */
package com.umeng.cloudconfig.impl;

import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.reflect.KProperty1;

/**
 * Kotlin reflection objects for the Java files' delegated properties.
 */
public final class ReflectionFactory {

    /**
     * Never instantiated; every member is static.
     */
    private ReflectionFactory() {
    }

    public static KClass<?> classReference(Class<?> type) {
        return Reflection.getOrCreateKotlinClass(type);
    }

    /**
     * PropertyReferenceImpl is one such reference, since it extends PropertyReference1Impl.
     */
    public static KProperty1<?, ?> property(PropertyReference1 reference) {
        return Reflection.property1(reference);
    }
}
