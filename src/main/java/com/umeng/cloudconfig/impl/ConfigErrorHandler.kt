/*
 * Contract for logging a failed config request with its cause.
 */
package com.umeng.cloudconfig.impl

/**
 * Receives the errors of config requests.
 */
interface ConfigErrorHandler {
    fun logError(msg: String, throwable: Throwable)
}
