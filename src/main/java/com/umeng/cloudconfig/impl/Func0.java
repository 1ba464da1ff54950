/*
 * Serves as the initializer type of LazyUtil.lazy.
 */
package com.umeng.cloudconfig.impl;

/**
 * A function without arguments.
 */
public interface Func0<R> {
    R invoke();
}
