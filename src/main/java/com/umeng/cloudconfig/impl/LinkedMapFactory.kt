/*
 * Supplies an empty, insertion-ordered LinkedHashMap for CloudConfig's lazy build-key instance
 * cache.
 */
package com.umeng.cloudconfig.impl

import java.lang.ref.WeakReference
import java.util.LinkedHashMap

internal class LinkedMapFactory : () -> MutableMap<BuildKey, WeakReference<CloudConfig>> {

    override fun invoke(): MutableMap<BuildKey, WeakReference<CloudConfig>> {
        return LinkedHashMap()
    }

}
