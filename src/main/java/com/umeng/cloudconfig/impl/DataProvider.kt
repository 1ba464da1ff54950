/*
 * Defines how the SDK reads one config and learns of its new versions, and which provider it
 * builds by default for each config type.
 */
package com.umeng.cloudconfig.impl

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.ConfigTrace

/**
 * Reads the current version of one config. It is told each time that version changes.
 */
interface DataProvider<T> {
    val configId: String

    fun onConfigChanged(configId: String, version: Int, configPath: String?)

    interface Factory<T> {
        fun create(context: Context, trace: ConfigTrace): DataProvider<T>
    }

    companion object {
        /**
         * Casts the typed provider to DataProvider<Any>, so one factory serves every type.
         */
        private val DEFAULT = object : Factory<Any> {
            @Suppress("UNCHECKED_CAST")
            override fun create(context: Context, trace: ConfigTrace): DataProvider<Any> = when (trace.configType) {
                // Type 2 gets StringConfigProvider and 3 NumberConfigProvider; every other value,
                // 0 and 1 included, gets BooleanConfigProvider.
                2 -> StringConfigProvider(trace)
                3 -> NumberConfigProvider(trace)
                else -> BooleanConfigProvider(trace)
            } as DataProvider<Any>
        }

        /**
         * Picks the provider by the config's type: 1 (or 0, not known yet) database rows, 2 a
         * file's text, 3 an unpacked folder.
         */
        @JvmStatic
        fun defaultFactory(): Factory<Any> = DEFAULT
    }
}
