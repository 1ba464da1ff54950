/*
 * One-method contract turning a query of type F into type T.
 */
package com.umeng.cloudconfig.impl

/**
 * A converter that also rewrites the query maps before a read.
 */
interface QueryConverter<F, T> {
    fun convertQuery(query: F): T
}
