package com.umeng.cloudconfig.impl

/**
 * The parameter's value is a query condition: only entities whose column equals it are read.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class QueryCondition(val value: String)
