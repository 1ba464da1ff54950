package com.umeng.cloudconfig.impl;

/**
 * A function without arguments whose result is not used.
 */
public interface Action0 extends Func0<Object> {
}
