/*
 * A Java single-method type with two parameters, usable as a lambda target.
 */
package com.umeng.cloudconfig.impl;

/**
 * A two-argument function.
 */
public interface Func2<P1, P2, R> {
    R invoke(P1 first, P2 second);
}
