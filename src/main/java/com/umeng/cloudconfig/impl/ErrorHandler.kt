/*
 * Receives each error as a Throwable through its single callback.
 */
package com.umeng.cloudconfig.impl

interface ErrorHandler {
    fun onError(e: Throwable)
}
