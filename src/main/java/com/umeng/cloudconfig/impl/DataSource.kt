/*
 * The adapter receives the entity list, possibly null, and its result is what observe returns.
 */
package com.umeng.cloudconfig.impl

import java.lang.reflect.Type

/**
 * Gives the entities of a config, once or, when observable, each time the config changes.
 */
interface DataSource<T> {
    fun <R> observe(isObservable: Boolean, entityType: Type, adapter: (List<T>?) -> R): R
}
