package com.umeng.cloudconfig.impl

/**
 * The parameter's value is the answer when no entity matches.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class DefaultValue
