/*
 * Single-method function type; AssetConfigUnzipTask uses it to look up traces.
 */
package com.umeng.cloudconfig.impl;

/**
 * A one-argument function.
 */
public interface Callback<T, R> {
    R invoke(T value);
}
