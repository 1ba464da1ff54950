/*
 * Java subclasses pass their argument count to Kotlin's Lambda, which reports it as arity.
 */
package com.umeng.cloudconfig.impl;

import kotlin.jvm.internal.Lambda;

/**
 * Base of the Java function classes, with the arity Kotlin gives its lambdas.
 */
public abstract class LambdaBase extends Lambda<Object> {
    protected LambdaBase(int arity) {
        super(arity);
    }
}
