/*
 * Gives a hook a look at each new instance. DefaultModuleHook does nothing, so leaving the hook
 * unset adds no work.
 */
package com.umeng.cloudconfig.impl

import android.content.Context

/**
 * Told of each new instance before its configs load, with the instance's match conditions.
 */
interface ModuleHook {
    fun attach(cloudConfig: CloudConfig, context: Context, conditions: Map<String, String>)
}

/**
 * The hook used when none is set: it needs nothing from the instance.
 */
class DefaultModuleHook : ModuleHook {
    override fun attach(cloudConfig: CloudConfig, context: Context, conditions: Map<String, String>) {
    }
}
