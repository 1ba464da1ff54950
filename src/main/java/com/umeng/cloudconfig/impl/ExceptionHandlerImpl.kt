/*
 * Each error becomes one warning line tagged CloudConfig, carrying the message and the throwable,
 * through the center's logger.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * Hands the config SDK's errors to the HeyCenter's logger.
 */
class ExceptionHandlerImpl(private val heyCenter: HeyCenter) : ExceptionHandler {
    override fun handleException(msg: String, throwable: Throwable) {
        heyCenter.getLogger().warn("CloudConfig", msg, throwable)
    }
}
