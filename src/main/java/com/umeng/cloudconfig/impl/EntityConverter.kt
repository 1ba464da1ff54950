/*
 * convert may answer null. A factory builds a converter for one target type, given the method's
 * annotations and the instance.
 */
package com.umeng.cloudconfig.impl

import java.lang.reflect.Type

/**
 * Turns what a provider read into the entity type of an API method.
 */
interface EntityConverter<F, T> {
    fun convert(value: F): T?

    abstract class Factory {
        abstract fun create(type: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig): EntityConverter<*, *>
    }
}
