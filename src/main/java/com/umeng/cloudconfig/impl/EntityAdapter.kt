/*
 * A factory picks an adapter from an API method's return type and annotations; the adapter then
 * turns the method's data source into its result.
 */
package com.umeng.cloudconfig.impl

import java.lang.reflect.Type

/**
 * Gives an API method's return value from the data source of its config.
 */
interface EntityAdapter<T, R> {
    fun adapt(dataSource: DataSource<T>): R

    /** The entity type that the converter makes. */
    fun getResponseType(): Type

    abstract class Factory {
        abstract fun get(returnType: Type, annotations: Array<out Annotation?>, cloudConfig: CloudConfig): EntityAdapter<*, *>
    }
}
