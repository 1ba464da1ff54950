package com.umeng.cloudconfig.impl

/**
 * Declares the config that an API interface reads, by its config id.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ConfigId(val value: String)
