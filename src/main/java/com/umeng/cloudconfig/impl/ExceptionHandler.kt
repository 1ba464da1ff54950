/*
 * Callers pass a message together with the throwable it describes.
 */
package com.umeng.cloudconfig.impl

/**
 * Handles the SDK's errors.
 */
interface ExceptionHandler {
    fun handleException(msg: String, throwable: Throwable)
}
