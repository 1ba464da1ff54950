/*
 * LazyUtil.lazy returns one of these, backed by a Kotlin Lazy.
 */
package com.umeng.cloudconfig.impl;

/**
 * A value computed on first read.
 */
public interface LazyValue {
    Object getValue();
}
