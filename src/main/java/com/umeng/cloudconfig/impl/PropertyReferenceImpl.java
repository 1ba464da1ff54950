/*
 * Kotlin property reference built from Java, tagged with the PropertyDescriptor marker so
 * delegated-property code can recognise it.
 */
package com.umeng.cloudconfig.impl;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KDeclarationContainer;

public class PropertyReferenceImpl extends PropertyReference1Impl implements PropertyDescriptor {
    public PropertyReferenceImpl(KDeclarationContainer owner, String name, String signature) {
        super(owner, name, signature);
    }
}
