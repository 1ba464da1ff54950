/*
 * Interface with no members; defaultStrategy always returns the same shared empty instance.
 */
package com.umeng.cloudconfig.impl

/**
 * How read configs are cached; the default keeps each provider until the config changes.
 */
interface CacheStrategy {
    companion object {
        private val DEFAULT = object : CacheStrategy {}

        @JvmStatic
        fun defaultStrategy(): CacheStrategy = DEFAULT
    }
}
