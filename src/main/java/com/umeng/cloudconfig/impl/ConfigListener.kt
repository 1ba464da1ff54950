/*
 * ConfigCache calls it with ConfigData after each update or failure.
 */
package com.umeng.cloudconfig.impl

/**
 * Told when a config has been loaded, or loading failed.
 */
interface ConfigListener<T> {
    fun onConfigLoaded(result: T)

    fun onConfigLoadFailure(t: Throwable)
}
